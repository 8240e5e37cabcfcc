package net.galnorio.janetter.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import net.galnorio.janetter.android.api.twitter.ImageUploader;
import net.galnorio.janetter.android.k.FontSize;
import net.galnorio.janetter.android.k.FontSizes;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;

/**
 * The user's settings, read from the default preferences that JnPreferenceActivity edits
 * (R.xml.preference_def). reloadSettings must run before any getter; JanetterApplication calls it
 * at start, and it is called again whenever the preferences may have changed.
 */
public class AppSettings {

    private static final String TAG = "h";

    /**
     * Key of the image upload service; the same string as R.string.pref_image_upload_service_key.
     */
    public static final String PREF_IMAGE_SERVICE = "image_upload_service";

    /**
     * Upload service used when none is chosen: the provider names of twitter4j's MediaProvider.
     */
    public static final String DEFAULT_IMAGE_SERVICE = ImageUploader.TWITTER_PROVIDER;

    /**
     * Values of the tweet and text click action lists.
     */
    public static final String CLICK_VIEW_ACTION = "view_action";
    public static final String CLICK_REPLY = "reply";
    public static final String CLICK_RETWEET = "retweet";
    public static final String CLICK_QUOTE = "quote";
    public static final String CLICK_FAVORITE = "favorite";
    public static final String CLICK_DETAIL = "detail";
    public static final String CLICK_LINK_MENU = "link_menu";

    /**
     * Quote format: the screen name is the first argument, the tweet text the second.
     */
    public static final String DEFAULT_QUOTE_FORMAT = "RT @%1$s: %2$s";

    private static final String DEFAULT_PAGING_COUNT = "50";

    /**
     * Files in the caches older than these ages are removed by CacheCleanService.
     */
    private static final long IMAGE_CACHE_MAX_AGE = 3 * 24 * 60 * 60 * 1000L;
    private static final long THUMBNAIL_CACHE_MAX_AGE = 3 * 24 * 60 * 60 * 1000L;
    private static final long MEDIA_CACHE_MAX_AGE = 24 * 60 * 60 * 1000L;

    private static Context context;

    private static String imageService;
    private static FontSize fontSize;
    private static boolean thumbnailEnabled;
    private static boolean useDisplayName;
    private static boolean userNameSubVisible;
    private static boolean relativeTime;
    private static boolean fastScrollEnabled;
    private static boolean customTabsEnabled;
    private static boolean bitmapStreamMode;
    private static int pagingCount;
    private static String quoteFormat;
    private static String tweetClickAction;
    private static String textClickAction;
    private static boolean quitCheckShown;
    private static boolean pinUpdateOnWakeEnabled;
    private static boolean scheduledRefreshEnabled;
    private static int refreshInterval;
    private static boolean homeNotifyEnabled;
    private static boolean mentionNotifyEnabled;
    private static boolean messageNotifyEnabled;

    private static String profileImageCacheDir;
    private static String imageCacheDir;
    private static String thumbnailCacheDir;
    private static String mediaCacheDir;

    /**
     * Reads every setting again from the default preferences.
     */
    public static void reloadSettings(Context context_) {
        // Kept first: FontSizes resolves its keys through getString when it is first used below.
        context = context_.getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        imageService = p.getString(PREF_IMAGE_SERVICE, DEFAULT_IMAGE_SERVICE);

        fontSize = FontSizes.getFontSize(p.getString(getString(R.string.pref_font_size_key), getString(R.string.pref_font_size_normal)));
        // A stored value that names no preset falls back to the normal size.
        if (fontSize == null) {
            fontSize = FontSizes.getFontSize(getString(R.string.pref_font_size_normal));
        }

        thumbnailEnabled = p.getBoolean(getString(R.string.pref_show_thumbnail_key), true);
        useDisplayName = p.getBoolean(getString(R.string.pref_use_display_name_key), true);
        userNameSubVisible = p.getBoolean(getString(R.string.pref_show_user_name_sub_key), true);
        relativeTime = p.getBoolean(getString(R.string.pref_relative_time_key), true);
        fastScrollEnabled = p.getBoolean(getString(R.string.pref_fast_scroll_key), false);
        customTabsEnabled = p.getBoolean(getString(R.string.pref_custom_tabs_key), true);
        bitmapStreamMode = p.getBoolean(getString(R.string.pref_image_resize_key), true);
        pagingCount = Integer.parseInt(p.getString(getString(R.string.pref_paging_count_key), DEFAULT_PAGING_COUNT));
        quoteFormat = p.getString(getString(R.string.pref_quote_format_key), DEFAULT_QUOTE_FORMAT);
        tweetClickAction = p.getString(getString(R.string.pref_tweet_click_action_key), CLICK_VIEW_ACTION);
        textClickAction = p.getString(getString(R.string.pref_text_click_action_key), CLICK_VIEW_ACTION);
        quitCheckShown = p.getBoolean(getString(R.string.pref_check_quit_app_key), true);
        pinUpdateOnWakeEnabled = p.getBoolean(getString(R.string.pref_pin_update_on_wake_key), true);

        // The interval is stored in seconds, as JnPreferenceActivity reads it.
        scheduledRefreshEnabled = p.getBoolean(getString(R.string.pref_schedule_refresh_enable_key), false);
        refreshInterval = Integer.parseInt(p.getString(getString(R.string.pref_schedule_refresh_interval_key),
                getString(R.string.pref_schedule_refresh_interval_5mins))) * 1000;
        homeNotifyEnabled = p.getBoolean(getString(R.string.pref_schedule_refresh_target_home_key), true);
        mentionNotifyEnabled = p.getBoolean(getString(R.string.pref_schedule_refresh_target_mention_key), true);
        messageNotifyEnabled = p.getBoolean(getString(R.string.pref_schedule_refresh_target_message_key), true);

        File cacheDir = context.getCacheDir();
        profileImageCacheDir = new File(cacheDir, "icon").getPath();
        imageCacheDir = new File(cacheDir, "image").getPath();
        thumbnailCacheDir = new File(cacheDir, "thumb").getPath();
        mediaCacheDir = new File(cacheDir, "media").getPath();

        AppLog.debug(TAG, "reloadSettings: done. " + imageService + " " + pagingCount + " " + refreshInterval);
    }

    /**
     * String resource through the context of the latest reloadSettings.
     */
    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String getImageService() {
        return imageService;
    }

    public static FontSize getFontSize() {
        return fontSize;
    }

    /**
     * Whether tweets show their media thumbnails.
     */
    public static boolean isThumbnailEnabled() {
        return thumbnailEnabled;
    }

    /**
     * True shows the display name first and the @screen name second; false the other way round.
     */
    public static boolean isUseDisplayName() {
        return useDisplayName;
    }

    /**
     * Whether the second name (screen name or display name) is shown beside the first.
     */
    public static boolean isUserNameSubVisible() {
        return userNameSubVisible;
    }

    public static boolean isRelativeTime() {
        return relativeTime;
    }

    public static boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    public static boolean isCustomTabsEnabled() {
        return customTabsEnabled;
    }

    /**
     * True posts attached images as the scaled bitmap re-encoded as JPEG, false as the original
     * file.
     */
    public static boolean isBitmapStreamMode() {
        return bitmapStreamMode;
    }

    /**
     * Number of tweets requested per page.
     */
    public static int getDefaultPagingCount() {
        return pagingCount;
    }

    public static String getQuoteFormat() {
        return quoteFormat;
    }

    public static boolean isTweetClickViewAction() {
        return tweetClickAction.equals(CLICK_VIEW_ACTION);
    }

    public static boolean isTweetClickReply() {
        return tweetClickAction.equals(CLICK_REPLY);
    }

    public static boolean isTweetClickRetweet() {
        return tweetClickAction.equals(CLICK_RETWEET);
    }

    public static boolean isTweetClickQuote() {
        return tweetClickAction.equals(CLICK_QUOTE);
    }

    public static boolean isTweetClickFavorite() {
        return tweetClickAction.equals(CLICK_FAVORITE);
    }

    public static boolean isTweetClickDetail() {
        return tweetClickAction.equals(CLICK_DETAIL);
    }

    public static boolean isTweetClickLinkMenu() {
        return tweetClickAction.equals(CLICK_LINK_MENU);
    }

    public static boolean isTextClickViewAction() {
        return textClickAction.equals(CLICK_VIEW_ACTION);
    }

    public static boolean isTextClickReply() {
        return textClickAction.equals(CLICK_REPLY);
    }

    public static boolean isTextClickRetweet() {
        return textClickAction.equals(CLICK_RETWEET);
    }

    public static boolean isTextClickQuote() {
        return textClickAction.equals(CLICK_QUOTE);
    }

    public static boolean isTextClickFavorite() {
        return textClickAction.equals(CLICK_FAVORITE);
    }

    public static boolean isTextClickDetail() {
        return textClickAction.equals(CLICK_DETAIL);
    }

    public static boolean isTextClickLinkMenu() {
        return textClickAction.equals(CLICK_LINK_MENU);
    }

    public static boolean isQuitCheckShown() {
        return quitCheckShown;
    }

    /**
     * Whether the pinned timelines are refreshed, with a notification, when the app wakes.
     */
    public static boolean isPinUpdateOnWakeEnabled() {
        return pinUpdateOnWakeEnabled;
    }

    public static boolean isScheduledRefreshEnabled() {
        return scheduledRefreshEnabled;
    }

    /**
     * Scheduled refresh interval in milliseconds.
     */
    public static int getRefreshInterval() {
        return refreshInterval;
    }

    public static boolean isHomeNotifyEnabled() {
        return homeNotifyEnabled;
    }

    public static boolean isMentionNotifyEnabled() {
        return mentionNotifyEnabled;
    }

    public static boolean isMessageNotifyEnabled() {
        return messageNotifyEnabled;
    }

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getDisplaySize() {
        return new int[] { JanetterApplication.displayWidth, JanetterApplication.displayHeight };
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Saved images go to Janetter under the shared pictures directory.
     */
    public static String getSaveImageDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Janetter").getPath();
    }

    /**
     * Cache of profile images.
     */
    public static String getProfileImageCacheDirPath() {
        return profileImageCacheDir;
    }

    /**
     * Cache of full-size images shown in the media viewer.
     */
    public static String getImageCacheDirectory() {
        return imageCacheDir;
    }

    public static String getThumbnailCacheDirectory() {
        return thumbnailCacheDir;
    }

    public static String getMediaCacheDirectory() {
        return mediaCacheDir;
    }

    /**
     * Maximum ages in milliseconds.
     */
    public static long getImageCacheMaxAge() {
        return IMAGE_CACHE_MAX_AGE;
    }

    public static long getThumbnailCacheMaxAge() {
        return THUMBNAIL_CACHE_MAX_AGE;
    }

    public static long getMediaCacheMaxAge() {
        return MEDIA_CACHE_MAX_AGE;
    }
}
