/*
 * Reads and writes single SharedPreferences values, choosing either a named private file or the
 * app's default preferences on every call. Every method resolves the store through getPreferences,
 * so namespace handling is the same for reads, writes, removal and clearing.
 */
package net.galnorio.janetter.android.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import net.galnorio.janetter.android.JanetterApplication;

/**
 * Static helpers over SharedPreferences. JanetterApplication.appContext must be set before any call.
 * Every write uses commit, so it blocks until the value is stored.
 */
public class PreferenceStore {
    /**
     * Removes every key in the chosen store. With a null or empty namespace, that store is the
     * default preferences shared with the rest of the app.
     */
    public static void clearPreferences(String namespace) {
        SharedPreferences.Editor ed = getEditor(namespace);
        ed.clear().commit();
    }

    /**
     * Returns the map from SharedPreferences.getAll. Values keep their stored types, so callers
     * must cast them.
     */
    public static Map<String, ?> getAllPreferences(String namespace) {
        return getPreferences(namespace).getAll();
    }

    public static int getIntValue(String namespace, final String key, int defValue) {
        return getPreferences(namespace).getInt(key, defValue);
    }

    public static long getLongValue(String namespace, final String key, long defValue) {
        return getPreferences(namespace).getLong(key, defValue);
    }

    /**
     * A null or empty namespace selects the default preferences. Any other string names a separate
     * MODE_PRIVATE file.
     */
    public static SharedPreferences getPreferences(String namespace) {
        Context context = JanetterApplication.appContext;

        if (namespace != null && !namespace.equals("")) {
            // 名前空間を使う
            return  context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
        } else {
            // 名前空間は使わない
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Each call returns a fresh editor, so each put or remove helper commits exactly one change.
     */
    public static SharedPreferences.Editor getEditor(String namespace) {
        return getPreferences(namespace).edit();
    }

    public static String getStringValue(String namespace, final String key, String defValue) {
        return getPreferences(namespace).getString(key, defValue);
    }

    public static void putIntValue(String namespace, final String key, int value) {
        SharedPreferences.Editor ed = getEditor(namespace);
        ed.putInt(key, value).commit();
    }

    public static void putLongValue(String namespace, final String key, long value) {
        SharedPreferences.Editor ed = getEditor(namespace);
        ed.putLong(key, value).commit();
    }

    public static void putStringValue(String namespace, final String key, String value) {
        SharedPreferences.Editor ed = getEditor(namespace);
        ed.putString(key, value).commit();
    }

    public static void removeValue(String namespace, final String key) {
        SharedPreferences.Editor ed = getEditor(namespace);
        ed.remove(key).commit();
    }
}
