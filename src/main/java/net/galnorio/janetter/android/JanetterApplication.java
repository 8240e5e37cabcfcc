package net.galnorio.janetter.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import net.galnorio.janetter.android.colors.ThemeManager;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.common.DeviceInfo;
import net.galnorio.janetter.android.image.cache.BackgroundExecutor;
import net.galnorio.janetter.android.image.cache.BitmapCache;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.l.PermissionHandler;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.FileLogger;

/**
 * アプリケーションクラス
 *
 * Sets the process-wide statics (context, density, SDK level) and starts every holder the rest of
 * the code expects to be ready, in onCreate, before any activity or service runs.
 */
public class JanetterApplication extends Application {

    private static final String TAG = "g";

    /**
     * Threads of the pool that downloads images for DownloadImageView and DownloadImageZoomView.
     */
    private static final int IMAGE_FETCH_THREADS = 3;

    /**
     * Build flags. Each build variant has its own consumer key pair in ApiKeys; this is the
     * release build, so none of the test flags is set.
     */
    private static final boolean DEV_BUILD = false;
    private static final boolean BETA_BUILD = false;
    private static final boolean STAGING_BUILD = false;

    /**
     * The application context, set first in onCreate.
     */
    public static Context appContext;

    /**
     * Display density (dp to px factor) of the latest display metrics.
     */
    public static float density;

    /**
     * Display size in pixels of the latest display metrics.
     */
    public static int displayWidth;
    public static int displayHeight;

    /**
     * Build.VERSION.SDK_INT of the device.
     */
    public static int sdkVersion;

    private ThemeManager themeManager;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        sdkVersion = Build.VERSION.SDK_INT;
        setDisplayMetrics(getResources().getDisplayMetrics());

        // AppInfo reads the stored version through PreferenceStore, so appContext must be set.
        AppInfo.init(this);
        DeviceInfo.init(this);
        FileLogger.init(this);
        PermissionHandler.initialize(this);
        // BitmapCache sizes itself from DeviceInfo's memory class.
        BitmapCache.init(this);
        BackgroundExecutor.start(IMAGE_FETCH_THREADS);

        // Settings are loaded before the theme and the migration, which both read them.
        AppSettings.reloadSettings(this);
        themeManager = new ThemeManager(this);

        // The migrated version is stored under the version code key; a first start has none (-1).
        new DataMigrator(this, AppPreferences.getVersionCode(this), AppInfo.getVersionCode()).migrate();
        AppLog.info(TAG, "onCreate: done. sdk=" + sdkVersion + " density=" + density);
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    /**
     * Called again by MainActivity when the display changes, so the density and size follow it.
     */
    public void setDisplayMetrics(DisplayMetrics metrics) {
        density = metrics.density;
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }

    public static boolean isDevBuild() {
        return DEV_BUILD;
    }

    public static boolean isBetaBuild() {
        return BETA_BUILD;
    }

    public static boolean isStagingBuild() {
        return STAGING_BUILD;
    }

    /**
     * Pro is decided by the package name, see AppInfo.
     */
    public static boolean isProBuild() {
        return AppInfo.isPro();
    }

    /**
     * The backup API (android.app.backup) exists from FROYO on; before it nothing can be backed
     * up or restored.
     */
    public static boolean isBackupDisabled() {
        return sdkVersion < Build.VERSION_CODES.FROYO;
    }

    /**
     * Test builds authorize with their own consumer keys, so accounts are neither backed up from
     * them nor restored into them.
     */
    public static boolean isRestoreDisallowed() {
        return isDevBuild() || isBetaBuild() || isStagingBuild();
    }
}
