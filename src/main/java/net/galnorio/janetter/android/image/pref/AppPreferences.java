/*
 * Static accessors for app-wide settings kept through PreferenceStore, each pairing one constant
 * key with a typed get or put. Every call passes null as the store name. Getters return a default
 * when the key is absent. The help-configuration timestamp is written by setLastHelpConfUpdate and
 * tested by isHelpConfExpired, which treats a missing value as never updated.
 */
package net.galnorio.janetter.android.image.pref;

import android.content.Context;

import net.galnorio.janetter.android.image.PreferenceStore;

public class AppPreferences {
    private static final String SHARED_PREF_KEY_S_CURRENT_CONTENTS = "SHARED_PREF_KEY_S_CURRENT_CONTENTS";
    private static final String SHARED_PREF_KEY_S_REQUEST_TOKEN = "SHARED_PREF_KEY_S_REQUEST_TOKEN";
    private static final String SHARED_PREF_KEY_S_REQUEST_SECRET = "SHARED_PREF_KEY_S_REQUEST_SECRET";
    private static final String SHARED_PREF_KEY_L_LAST_DATE_RELOAD_ON_STARTUP = "SHARED_PREF_KEY_L_LAST_DATE_RELOAD_ON_STARTUP";

    private static final String SHARED_PREF_KEY_I_HELP_CONF_URL_LEN = "SHARED_PREF_KEY_I_HELP_CONF_URL_LEN";
    private static final String SHARED_PREF_KEY_I_HELP_CONF_URL_LEN_HTTPS = "SHARED_PREF_KEY_I_HELP_CONF_URL_LEN_HTTPS";

    private static final String SHARED_PREF_KEY_L_LAST_UPDATE_TREND_WOEID = "SHARED_PREF_KEY_L_LAST_UPDATE_TREND_WOEID";
    private static final String SHARED_PREF_KEY_I_TREND_WOEID = "SHARED_PREF_KEY_I_TREND_WOEID";

    private static final String SHARED_PREF_KEY_L_LAST_UPDATE_HELP_CONF = "SHARED_PREF_KEY_L_LAST_UPDATE_HELP_CONF";

    private static final String SHARED_PREF_KEY_L_NEXT_DATE_REVIEW = "SHARED_PREF_KEY_L_NEXT_DATE_REVIEW";

    private static final String SHARED_PREF_KEY_I_VERSION_CODE = "SHARED_PREF_KEY_I_VERSION_CODE";

    private static final String SHARED_PREF_KEY_I_KEY_TYPE = "SHARED_PREF_KEY_I_KEY_TYPE";
    private static final String SHARED_PREF_KEY_I_AD_TYPE = "SHARED_PREF_KEY_I_AD_TYPE";

    /**
     * After this, getKeyType falls back to 0.
     */
    public static void clearKeyType() {
        PreferenceStore.removeValue(null, SHARED_PREF_KEY_I_KEY_TYPE);
    }

    /**
     * Removes both values together; the getters then return empty strings.
     */
    public static void clearRequestCredentials() {
        PreferenceStore.removeValue(null, SHARED_PREF_KEY_S_REQUEST_TOKEN);
        PreferenceStore.removeValue(null, SHARED_PREF_KEY_S_REQUEST_SECRET);
    }

    /**
     * Returns an empty string when nothing has been stored.
     */
    public static String getCurrentContents(Context context) {
        return PreferenceStore
                .getStringValue(null,
                        AppPreferences.SHARED_PREF_KEY_S_CURRENT_CONTENTS, "");
    }

    public static int getKeyType() {
        return PreferenceStore
                .getIntValue(null, AppPreferences.SHARED_PREF_KEY_I_KEY_TYPE, 0);
    }

    /**
     * Returns -1 when no reload date has been set.
     */
    public static long getLastReloadDate(Context context) {
        return PreferenceStore
                .getLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_LAST_DATE_RELOAD_ON_STARTUP, -1);
    }

    /**
     * Returns the value last passed to setLastTrendUpdate, or -1.
     */
    public static long getLastTrendUpdate(Context context) {
        return PreferenceStore
                .getLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_LAST_UPDATE_TREND_WOEID, -1);
    }

    /**
     * Returns -1 until setNextReviewDate has stored a value.
     */
    public static long getNextReviewDate(Context context) {
        return PreferenceStore
                .getLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_NEXT_DATE_REVIEW, -1);
    }

    /**
     * Returns an empty string, not null, when absent, so callers should test for emptiness.
     */
    public static String getRequestToken(Context context) {
        return PreferenceStore
                .getStringValue(null,
                        AppPreferences.SHARED_PREF_KEY_S_REQUEST_TOKEN, "");
    }

    public static String getRequestSecret(Context context) {
        return PreferenceStore
                .getStringValue(null,
                        AppPreferences.SHARED_PREF_KEY_S_REQUEST_SECRET, "");
    }

    /**
     * Falls back to 20 until setHelpConfUrlLen stores a value.
     */
    public static int getHelpConfUrlLen(Context context) {
        return PreferenceStore
                .getIntValue(null,
                        AppPreferences.SHARED_PREF_KEY_I_HELP_CONF_URL_LEN, 20);
    }

    /**
     * Falls back to 21 until setHelpConfUrlLenHttps stores a value.
     */
    public static int getHelpConfUrlLenHttps(Context context) {
        return PreferenceStore
                .getIntValue(null,
                        AppPreferences.SHARED_PREF_KEY_I_HELP_CONF_URL_LEN_HTTPS, 21);
    }

    /**
     * Returns -1 when no id has been stored.
     */
    public static int getTrendWoeid(Context context) {
        return PreferenceStore
                .getIntValue(null,
                        AppPreferences.SHARED_PREF_KEY_I_TREND_WOEID, -1);
    }

    /**
     * Returns -1 until setVersionCode runs.
     */
    public static int getVersionCode(Context context)  {
        return PreferenceStore
                .getIntValue(null,
                        AppPreferences.SHARED_PREF_KEY_I_VERSION_CODE, -1);
    }

    /**
     * Expired when no update was ever recorded, or when now is strictly past last +
     * expireMilliSeconds; for example, last 10,000 and expiry 5,000 are expired at 15,001 but not
     * at 15,000.
     */
    public static boolean isHelpConfExpired(Context context, long expireMilliSeconds) {
        long last = PreferenceStore
                .getLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_LAST_UPDATE_HELP_CONF, -1);

        if(last == -1) return true;

        if(System.currentTimeMillis() > last + expireMilliSeconds) return true;

        return false;
    }

    public static void setAdType(int adType) {
        PreferenceStore.putIntValue(null,
                AppPreferences.SHARED_PREF_KEY_I_AD_TYPE, adType);
    }

    public static void setCurrentContents(Context context, String currentContents) {
        PreferenceStore
                .putStringValue(null,
                        AppPreferences.SHARED_PREF_KEY_S_CURRENT_CONTENTS, currentContents);
    }

    /**
     * getKeyType reads this value back; clearKeyType removes the key instead of storing 0.
     */
    public static void setKeyType(int keyType) {
        PreferenceStore.putIntValue(null, AppPreferences.SHARED_PREF_KEY_I_KEY_TYPE, keyType);
    }

    /**
     * date is stored unchanged; getLastReloadDate returns -1 only while no date is stored.
     */
    public static void setLastReloadDate(Context context, long date) {
        PreferenceStore
                .putLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_LAST_DATE_RELOAD_ON_STARTUP, date);
    }

    /**
     * Stamps the current wall-clock time in milliseconds, which isHelpConfExpired compares
     * against.
     */
    public static void setLastHelpConfUpdate(Context context) {
        PreferenceStore
                .putLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_LAST_UPDATE_HELP_CONF,
                        System.currentTimeMillis());
    }

    /**
     * time is stored as given, and getLastTrendUpdate returns it unchanged in whatever unit the
     * caller used.
     */
    public static void setLastTrendUpdate(Context context, long time) {
        PreferenceStore
                .putLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_LAST_UPDATE_TREND_WOEID, time);
    }

    public static void setNextReviewDate(Context context, long date) {
        PreferenceStore
                .putLongValue(null,
                        AppPreferences.SHARED_PREF_KEY_L_NEXT_DATE_REVIEW, date);
    }

    /**
     * Token and secret live under separate keys; clearRequestCredentials removes both.
     */
    public static void setRequestToken(Context context, String token) {
        PreferenceStore
                .putStringValue(null,
                        AppPreferences.SHARED_PREF_KEY_S_REQUEST_TOKEN, token);
    }

    public static void setRequestSecret(Context context, String token) {
        PreferenceStore
                .putStringValue(null,
                        AppPreferences.SHARED_PREF_KEY_S_REQUEST_SECRET, token);
    }

    /**
     * Once stored, this replaces the default of 20 returned by getHelpConfUrlLen.
     */
    public static void setHelpConfUrlLen(Context context, int helpConfUrlLen) {
        PreferenceStore.putIntValue(null,
                AppPreferences.SHARED_PREF_KEY_I_HELP_CONF_URL_LEN, helpConfUrlLen);
    }

    public static void setHelpConfUrlLenHttps(Context context, int helpConfUrlLenHttps) {
        PreferenceStore.putIntValue(null,
                AppPreferences.SHARED_PREF_KEY_I_HELP_CONF_URL_LEN_HTTPS, helpConfUrlLenHttps);
    }

    /**
     * Once stored, this replaces the -1 default of getTrendWoeid.
     */
    public static void setTrendWoeid(Context context, int woeid) {
        PreferenceStore.putIntValue(null,
                AppPreferences.SHARED_PREF_KEY_I_TREND_WOEID, woeid);
    }

    public static void setVersionCode(Context context, int versionCode) {
        PreferenceStore.putIntValue(null,
                AppPreferences.SHARED_PREF_KEY_I_VERSION_CODE, versionCode);
    }

}
