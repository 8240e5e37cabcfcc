/*
 * Keeps one expiry time in app preferences, with -1 meaning no expiry is set. extendExpiry sets it
 * to three days from now, and isExpired compares it with the current time.
 */
package net.galnorio.janetter.android;

import android.content.Context;

import java.util.Date;

import net.galnorio.janetter.android.image.pref.AppPreferences;

public class CacheExpiry {

    public static void clearExpiry(Context context) {
        AppPreferences.setNextReviewDate(context, -1);
    }

    public static boolean isExpired(Context context) {
        long t = AppPreferences.getNextReviewDate(context);

        // A cleared expiry never counts as expired, so -1 must stay the marker that clearExpiry
        // writes.
        if (t == -1) {
            return false;
        }
        long now = (new Date()).getTime();
        return now > t;

    }

    public static void extendExpiry(Context context) {
        long t = (new Date()).getTime();
        t += 259200000L; // 3 days

        AppPreferences.setNextReviewDate(context, t);
    }
}
