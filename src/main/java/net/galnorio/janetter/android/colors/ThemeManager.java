/*
 * Chooses between a dark and a light resource set from the stored theme preference and publishes
 * the choice by writing resource ids into the static fields of LayoutIds, DrawableIds, ColorIds
 * and ThemeStyles, which other code then reads as global state. The constructor resolves the three
 * preference keys and then calls loadTheme, which reads the preference, remembers the prior value
 * and reassigns every id. Any stored value other than the dark key falls into the light branch.
 * hasThemeChanged compares the last two loads, so it only means something after loadTheme has run
 * again.
 */
package net.galnorio.janetter.android.colors;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.pro.R;

public class ThemeManager
{
  private static final String TAG = "e";

  /**
   * The keys are static, so all instances share them, and each constructor overwrites them with
   * the strings resolved from its own context.
   */
  private static String darkThemeKey = null;
  private static String lightThemeKey = null;
  private static String themeKey = null;
  /**
   * currentTheme holds the value read by the latest loadTheme. previousTheme holds the value
   * before that and stays null until loadTheme has run twice.
   */
  private String currentTheme = null;
  private String previousTheme = null;
  /**
   * These are the default shared preferences of the constructor's context, and the theme is read
   * from them under themeKey.
   */
  private SharedPreferences preferences;

  public ThemeManager(Context context)
  {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The keys must be set before loadTheme below, which uses themeKey for the lookup,
    // lightThemeKey as the default and darkThemeKey for the branch test.
    themeKey = context.getString(R.string.pref_theme_key);
    darkThemeKey = context.getString(R.string.pref_theme_dark_key);
    lightThemeKey = context.getString(R.string.pref_theme_light_key);
    // Loading here means the static ids are already assigned when construction returns, while
    // previousTheme is still null.
    loadTheme();
    AppLog.debug(TAG, "constructor: Theme " + currentTheme);
  }

  /**
   * Both branches assign the same set of slots, so switching themes overwrites all of them and no
   * id from the other theme lingers. A slot added to only one branch would keep whatever the
   * previous load assigned.
   */
  private void applyThemeResources() {
    // This is an exact, case-sensitive match against the dark key. Because loadTheme defaults to
    // lightThemeKey, an unset preference lands in the light branch.
    if (currentTheme.equals(darkThemeKey)) {
      LayoutIds.tweetRow = R.layout.tweet_row_dark;
      LayoutIds.messageUserListRow = R.layout.message_user_list_row_dark;
      LayoutIds.profile = R.layout.profile_dark;
      LayoutIds.loading = R.layout.loading_dark;
      LayoutIds.userListRow = R.layout.user_list_row_dark;
      LayoutIds.listsListRow = R.layout.lists_list_row_dark;
      LayoutIds.tweetExpandRow = R.layout.tweet_expand_row_dark;
      LayoutIds.listDescription = R.layout.list_description_dark;
      LayoutIds.tweetQuoteBlock = R.layout.tweet_quote_block_dark;
      LayoutIds.fragmentOneTweet = R.layout.fragment_one_tweet_dark;
      DrawableIds.hr3Android = R.drawable.black_hr3_android;
      DrawableIds.contentsBg = R.drawable.black_contents_bg;
      DrawableIds.headerIconBase = R.drawable.black_header_icon_base;
      DrawableIds.menuBtnStateful = R.drawable.black_menu_btn_stateful;
      DrawableIds.menuBtn02Stateful = R.drawable.black_menu_btn_02_stateful;
      DrawableIds.menuBtnHStateful = R.drawable.black_menu_btn_h_stateful;
      DrawableIds.tweetBtnStateful = R.drawable.black_tweet_btn_stateful;
      DrawableIds.naviBg01 = R.drawable.black_navi_bg_01;
      DrawableIds.iconN = R.drawable.black_icon_n;
      DrawableIds.iconShadowM = R.drawable.black_icon_shadow_m;
      DrawableIds.iconShadow = R.drawable.black_icon_shadow;
      DrawableIds.thumbR = R.drawable.black_thumb_r;
      DrawableIds.thumbCrash = R.drawable.black_thumb_crash;
      DrawableIds.pulltorefreshArrow = R.drawable.ic_pulltorefresh_arrow_white;
      DrawableIds.naviLeft = R.drawable.black_navi_left;
      DrawableIds.naviRight = R.drawable.black_navi_right;
      DrawableIds.locationBg = R.drawable.black_location_bg;
      // contentsBgAlt gets the same drawable as contentsBg, both here and in the light branch.
      DrawableIds.contentsBgAlt = R.drawable.black_contents_bg;
      DrawableIds.balloonBlue = R.drawable.black_balloon_blue;
      DrawableIds.balloonGray = R.drawable.black_balloon_gray;
      DrawableIds.iconReplyStateful = R.drawable.black_5icon_reply_stateful;
      DrawableIds.iconRtActiveStateful = R.drawable.black_5icon_rt_active_stateful;
      DrawableIds.iconRtStateful = R.drawable.black_5icon_rt_stateful;
      DrawableIds.iconFavActiveStateful = R.drawable.black_5icon_fav_active_stateful;
      DrawableIds.iconFavStateful = R.drawable.black_5icon_fav_stateful;
      DrawableIds.iconIntentStateful = R.drawable.black_5icon_intent_stateful;
      DrawableIds.iconEtcStateful = R.drawable.black_5icon_etc_stateful;
      DrawableIds.hr3 = R.drawable.black_hr3;
      DrawableIds.sendBtnBg = R.drawable.black_send_btn_bg;
      DrawableIds.headerReloadBtnStateful = R.drawable.black_header_reload_btn_stateful;
      DrawableIds.headerCloseBtnStateful = R.drawable.black_header_close_btn_stateful;
      DrawableIds.dmBgRepeat = R.drawable.black_dm_bg_repeat;
      DrawableIds.dmBgShadow = R.drawable.black_dm_bg_shadow;
      DrawableIds.dmTf = R.drawable.black_dm_tf;
      DrawableIds.listSectionBg = R.drawable.black_list_section_bg;
      DrawableIds.profileChgBtnStateful = R.drawable.black_profile_chg_btn_stateful;
      DrawableIds.profileChgBtnDd = R.drawable.black_profile_chg_btn_dd;
      DrawableIds.addBtn01Stateful = R.drawable.black_addbm_btn_01_stateful;
      DrawableIds.addBtnStateful = R.drawable.black_addbm_btn_stateful;
      DrawableIds.rtIcon02 = R.drawable.black_rt_icon02;
      DrawableIds.comIcon = R.drawable.black_com_icon;
      DrawableIds.mapIcon = R.drawable.black_map_icon;
      DrawableIds.expandTime = R.drawable.black_time_icon;
      // birdGray32, accent and accentAlt get the same resource in both branches.
      DrawableIds.birdGray32 = R.drawable.bird_gray_32;
      DrawableIds.gap = R.drawable.black_gap;
      DrawableIds.messageInputBg = R.drawable.black_message_input_bg;
      DrawableIds.quoteBg = R.drawable.black_quote_bg;
      ColorIds.accent = R.color.orange;
      ColorIds.contentText = R.color.theme_black_sub_text;
      ColorIds.inverseText = R.color.white;
      ColorIds.accentAlt = R.color.orange;
      ColorIds.inverseTextAlt = R.color.white;
      ColorIds.subText = R.color.theme_black_sub_text;
      ColorIds.text = R.color.theme_black_text;
      ColorIds.markerReply = R.color.theme_black_marker_reply;
      ColorIds.markerMyTweet = R.color.theme_black_marker_mytweet;
      ColorIds.gapText = R.color.theme_black_gap_text;
      // The style ids go to ThemeStyles, with the OnDark variants here and the OnLight variants in
      // the other branch.
      ThemeStyles.clickableStyle = R.style.ClickableStyleOnDarkTheme;
      ThemeStyles.profileLinkStyle = R.style.ProfileUserLinkStyleOnDark;
    } else {
      LayoutIds.tweetRow = R.layout.tweet_row_light;
      LayoutIds.messageUserListRow = R.layout.message_user_list_row_light;
      LayoutIds.profile = R.layout.profile_light;
      LayoutIds.loading = R.layout.loading_light;
      LayoutIds.userListRow = R.layout.user_list_row_light;
      LayoutIds.listsListRow = R.layout.lists_list_row_light;
      LayoutIds.tweetExpandRow = R.layout.tweet_expand_row_light;
      LayoutIds.listDescription = R.layout.list_description_light;
      LayoutIds.tweetQuoteBlock = R.layout.tweet_quote_block_light;
      LayoutIds.fragmentOneTweet = R.layout.fragment_one_tweet_light;
      DrawableIds.hr3Android = R.drawable.lightgray_hr3_android;
      DrawableIds.contentsBg = R.drawable.lightgray_contents_bg;
      DrawableIds.headerIconBase = R.drawable.lightgray_header_icon_base_normal;
      DrawableIds.menuBtnStateful = R.drawable.lightgray_menu_btn_stateful;
      DrawableIds.menuBtn02Stateful = R.drawable.lightgray_menu_btn_02_stateful;
      DrawableIds.menuBtnHStateful = R.drawable.lightgray_menu_btn_h_stateful;
      DrawableIds.tweetBtnStateful = R.drawable.lightgray_tweet_btn_stateful;
      DrawableIds.naviBg01 = R.drawable.lightgray_navi_bg_01;
      DrawableIds.iconN = R.drawable.lightgray_icon_n;
      DrawableIds.iconShadowM = R.drawable.lightgray_icon_shadow_m;
      DrawableIds.iconShadow = R.drawable.lightgray_icon_shadow;
      DrawableIds.thumbR = R.drawable.lightgray_thumb_r;
      DrawableIds.thumbCrash = R.drawable.lightgray_thumb_crash;
      DrawableIds.pulltorefreshArrow = R.drawable.ic_pulltorefresh_arrow;
      DrawableIds.naviLeft = R.drawable.lightgray_navi_left;
      DrawableIds.naviRight = R.drawable.lightgray_navi_right;
      DrawableIds.locationBg = R.drawable.lightgray_location_bg;
      DrawableIds.contentsBgAlt = R.drawable.lightgray_contents_bg;
      DrawableIds.balloonBlue = R.drawable.lightgray_balloon_blue;
      DrawableIds.balloonGray = R.drawable.lightgray_balloon_gray;
      DrawableIds.iconReplyStateful = R.drawable.lightgray_5icon_reply_stateful;
      DrawableIds.iconRtActiveStateful = R.drawable.lightgray_5icon_rt_active_stateful;
      DrawableIds.iconRtStateful = R.drawable.lightgray_5icon_rt_stateful;
      DrawableIds.iconFavActiveStateful = R.drawable.lightgray_5icon_fav_active_stateful;
      DrawableIds.iconFavStateful = R.drawable.lightgray_5icon_fav_stateful;
      DrawableIds.iconIntentStateful = R.drawable.lightgray_5icon_intent_stateful;
      DrawableIds.iconEtcStateful = R.drawable.lightgray_5icon_etc_stateful;
      DrawableIds.hr3 = R.drawable.lightgray_hr3;
      DrawableIds.sendBtnBg = R.drawable.lightgray_send_btn_bg;
      DrawableIds.headerReloadBtnStateful = R.drawable.lightgray_header_reload_btn_stateful;
      DrawableIds.headerCloseBtnStateful = R.drawable.lightgray_header_close_btn_stateful;
      DrawableIds.dmBgRepeat = R.drawable.lightgray_dm_bg_repeat;
      DrawableIds.dmBgShadow = R.drawable.lightgray_dm_bg_shadow;
      DrawableIds.dmTf = R.drawable.lightgray_dm_tf;
      DrawableIds.listSectionBg = R.drawable.lightgray_list_section_bg;
      DrawableIds.profileChgBtnStateful = R.drawable.lightgray_profile_chg_btn_stateful;
      DrawableIds.profileChgBtnDd = R.drawable.lightgray_profile_chg_btn_dd;
      DrawableIds.addBtn01Stateful = R.drawable.lightgray_adddm_btn_01_stateful;
      DrawableIds.addBtnStateful = R.drawable.lightgray_adddm_btn_stateful;
      DrawableIds.rtIcon02 = R.drawable.lightgray_rt_icon02;
      DrawableIds.comIcon = R.drawable.lightgray_com_icon;
      DrawableIds.mapIcon = R.drawable.lightgray_map_icon;
      DrawableIds.expandTime = R.drawable.lightgray_time_icon;
      DrawableIds.birdGray32 = R.drawable.bird_gray_32;
      DrawableIds.gap = R.drawable.lightgray_gap;
      // In the light theme, messageInputBg uses the same drawable as dmTf.
      DrawableIds.messageInputBg = R.drawable.lightgray_dm_tf;
      DrawableIds.quoteBg = R.drawable.lightgray_quote_bg;
      ColorIds.accent = R.color.orange;
      ColorIds.contentText = R.color.black;
      ColorIds.inverseText = R.color.dark_gray;
      ColorIds.accentAlt = R.color.orange;
      ColorIds.inverseTextAlt = R.color.black;
      ColorIds.subText = R.color.theme_lightgray_sub_text;
      ColorIds.text = R.color.theme_lightgray_text;
      ColorIds.markerReply = R.color.theme_lightgray_marker_reply;
      ColorIds.markerMyTweet = R.color.theme_lightgray_marker_mytweet;
      ColorIds.gapText = R.color.theme_lightgray_gap_text;
      ThemeStyles.clickableStyle = R.style.ClickableStyleOnLightTheme;
      ThemeStyles.profileLinkStyle = R.style.ProfileUserLinkStyleOnLight;
    }
  }

  /**
   * This is false right after construction because previousTheme is still null. Example: the
   * object is built with the dark key stored, the user then picks light and loadTheme runs, so
   * previous is dark, current is light and the result is true. Calling loadTheme again with no
   * change makes both values light and the result false.
   */
  public boolean hasThemeChanged() {
    return (previousTheme != null) && !previousTheme.equals(currentTheme);
  }

  /**
   * The current value moves into previousTheme before the read, so the pair describes the two most
   * recent loads. All static ids are then reassigned to match the new value.
   */
  public void loadTheme() {
    previousTheme = currentTheme;
    // This falls back to lightThemeKey when the preferences hold no entry under themeKey.
    currentTheme = preferences.getString(themeKey, lightThemeKey);
    applyThemeResources();
  }
}
