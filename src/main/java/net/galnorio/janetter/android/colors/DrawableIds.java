/*
 * Drawable ids are held in mutable static fields instead of fixed R references, so that views read
 * the current theme's drawable at the moment they bind. A theme change reaches a view only when
 * that view is bound again.
 */
package net.galnorio.janetter.android.colors;

/**
 * Drawable resource ids of the current theme.
 * ThemeManager.applyThemeResources sets every field for the current theme; they stay 0 until a
 * ThemeManager has loaded a theme.
 */
public class DrawableIds {
  public static int hr3Android;
  public static int contentsBg;
  public static int headerIconBase;
  public static int menuBtnStateful;
  public static int menuBtn02Stateful;
  public static int menuBtnHStateful;
  public static int tweetBtnStateful;
  public static int naviBg01;
  public static int iconN;
  public static int iconShadowM;
  public static int iconShadow;
  public static int thumbR;
  public static int thumbCrash;
  public static int pulltorefreshArrow;
  public static int naviLeft;
  public static int naviRight;
  public static int locationBg;
  public static int contentsBgAlt;
  /**
   * Background of the balloon that MessageThreadAdapter uses for the account's own messages.
   * Before a theme is loaded this is 0, and setBackgroundResource(0) leaves the balloon with no
   * background.
   */
  public static int balloonBlue;
  /**
   * Balloon background for messages from the other user in a thread.
   */
  public static int balloonGray;
  public static int iconReplyStateful;
  public static int iconRtActiveStateful;
  public static int iconRtStateful;
  public static int iconFavActiveStateful;
  public static int iconFavStateful;
  public static int iconIntentStateful;
  public static int iconEtcStateful;
  public static int hr3;
  public static int sendBtnBg;
  public static int headerReloadBtnStateful;
  public static int headerCloseBtnStateful;
  public static int dmBgRepeat;
  public static int dmBgShadow;
  public static int dmTf;
  public static int listSectionBg;
  public static int profileChgBtnStateful;
  public static int profileChgBtnDd;
  public static int addBtn01Stateful;
  public static int addBtnStateful;
  public static int rtIcon02;
  public static int comIcon;
  public static int mapIcon;
  public static int expandTime;
  public static int birdGray32;
  public static int gap;
  public static int messageInputBg;
  public static int quoteBg;
}
