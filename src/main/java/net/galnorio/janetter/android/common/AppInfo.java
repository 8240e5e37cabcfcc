/*
 * Holds package details read once by init: the package name, whether it is the Pro package, a
 * device type taken from AppPreferences.getVersionCode, the version code and the display version.
 * The static getters read the singleton, so init must run first; before that, instance is null and
 * they throw NullPointerException. Calling init again replaces every value.
 */
package net.galnorio.janetter.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.galnorio.janetter.android.image.pref.AppPreferences;

public class AppInfo {

    /**
     * シングルトンインスタンス
     */
    private static AppInfo instance;

    /**
     * デバイスタイプ
     */
    private int deviceType;

    /**
     * バージョンコード
     */
    private int versionCode;

    /**
     * 正式バージョン
     */
    private String displayVersion;

    /**
     * パッケージ名
     */
    private String packageName;

    /**
     * Proかどうか
     */
    private boolean isPro;



    /**
     * コンストラクタ
     */
    private AppInfo(Context context) {

        // パッケージ情報を読み込む
        loadPackageInfo(context);

    }

    /**
     * デバイスタイプ取得
     */
    public static int getDeviceType() {
        return instance.deviceType;
    }

    /**
     * バージョンコード取得
     */
    public static int getVersionCode() {
        return instance.versionCode;
    }

    /**
     * 正式バージョン取得
     */
    public static String getDisplayVersion() {
        return instance.displayVersion;
    }

    /**
     * パッケージ情報を読み込む
     * @param context
     */
    private void loadPackageInfo(Context context) {
        this.packageName = context.getPackageName();

        // Exact comparison, so any other package name counts as not Pro.
        this.isPro = this.packageName.equals("net.galnorio.janetter.android.pro");

        // デバイスタイプを読み込む
        this.deviceType = AppPreferences.getVersionCode(context);

        // バージョン情報を読み込む
        try {
            // If the lookup throws NameNotFoundException, versionCode stays 0 and displayVersion
            // stays null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            // Example: versionName "5.1" in the Pro package gives "5.1 Pro".
            this.displayVersion = packageInfo.versionName + (this.isPro ? " Pro" : "");
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * 初期化する
     * @param context
     */
    public static void init(Context context) {
        // Each call builds a new instance and drops the old one.
        instance = new AppInfo(context);
    }

    public static boolean isPro() {
        return instance.isPro;
    }
}
