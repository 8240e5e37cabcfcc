/*
 * Gives device facts. The memory class is read once by init, while the locale answers come from
 * Locale.getDefault on each call. getMemoryClass2 needs init first; getLocale and isJapanese do
 * not.
 */
package net.galnorio.janetter.android.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class DeviceInfo {

    /**
     * シングルトンインスタンス
     */
    private static DeviceInfo instance;

    /**
     * Javaのヒープサイズ
     */
    private final int memoryClass;



    /**
     * コンストラクタ
     */
    private DeviceInfo(Context context) {

        // アプリケーションに割り当てられたMemoryClassを読み込む。
        this.memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static Locale getLocale() {
        // Only ja_JP or plain ja maps to JAPAN; ja with another country, and every other locale,
        // returns US.
        if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
            return Locale.JAPAN;
        }
        return Locale.US;
    }

    /**
     * Javaのヒープサイズを返す(MB)
     */
    public static int getMemoryClass2() {
        return instance.memoryClass;
    }

    /**
     * 初期化する
     *
     * @param context
     */
    public static void init(Context context) {
        instance = new DeviceInfo(context);
    }

    public static boolean isJapanese() {
        // Unlike getLocale, any locale whose language is ja counts, whatever its country.
        return Locale.getDefault().getLanguage().equals("ja");
    }
}
