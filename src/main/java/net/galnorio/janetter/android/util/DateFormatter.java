/*
 * Formats millisecond timestamps for display with patterns taken from string resources. A private
 * singleton caches one SimpleDateFormat per pattern, and formatWith locks the cached instance
 * while formatting, because that class keeps mutable state. formatRelative picks a seconds,
 * minutes or hours phrase for recent times and falls back to formatSimple once a day has passed.
 */
package net.galnorio.janetter.android.util;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.common.DeviceInfo;
import net.galnorio.janetter.android.pro.R;

public class DateFormatter {
    private static DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
        // prevent instantiation
    }

    /**
     * Keyed by pattern string. Each format keeps the locale it was created with, so a later locale
     * change does not affect patterns already cached.
     */
    private final Map<String, SimpleDateFormat> formatCache = Collections.synchronizedMap(new HashMap<String, SimpleDateFormat>());

    /**
     * Omits the year when the timestamp is less than 365 days old.
     */
    public static String formatSimple(final long when) {
        String format = null;

        if (isWithinYear(when)) {
            format = JanetterApplication.appContext.getString(R.string.date_format_absolute_simple_no_year);
        } else {
            format = JanetterApplication.appContext.getString(R.string.date_format_absolute_simple);
        }

        return formatWith(when, format);
    }

    public static String formatAbsolute(final long when) {
        return formatWith(when, JanetterApplication.appContext.getString(R.string.date_format_absolute));
    }

    private static String formatWith(final long when, String dateFormatString) {
        final SimpleDateFormat fmt = INSTANCE.getFormat(dateFormatString);
        // Threads formatting with the same pattern wait here instead of sharing the formatter
        // concurrently.
        synchronized (fmt) {
            return fmt.format(new Date(when));
        }
    }

    /**
     * For example, a diff of 5,000 ms gives 5 seconds and 90,000 ms gives 1 minute. Future
     * timestamps give a negative diff and show as "now".
     */
    public static String formatRelative(final long when) {
        final long then = when;
        final long now = System.currentTimeMillis();
        final long diff = now - then;

        if (diff < 1000) {
            return JanetterApplication.appContext.getString(R.string.now);
        } else if (diff < 60 * 1000) {
            return JanetterApplication.appContext.getString(R.string.relation_date_sec, diff / 1000);
        } else if (diff < 60 * 60 * 1000) {
            return JanetterApplication.appContext.getString(R.string.relation_date_min, (int) (diff / (60 * 1000)));
        } else if (diff < 24 * 60 * 60 * 1000) {
            return JanetterApplication.appContext.getString(R.string.relation_date_hour, (int) (diff / (60 * 60 * 1000)));
        } else {
            return formatSimple(when);
        }
    }

    public static boolean isWithinYear(final long when) {
        // Uses a fixed 365 days, ignoring leap years; any future timestamp counts as within a
        // year.
        return System.currentTimeMillis() < when + (365L * 24 * 60 * 60 * 1000);
    }

    public SimpleDateFormat getFormat(String pattern) {
        SimpleDateFormat fmt = formatCache.get(pattern);

        // Two threads missing at once may each build a format; the later put replaces the earlier
        // entry.
        if (fmt == null) {
            fmt = new SimpleDateFormat(pattern, DeviceInfo.getLocale());
            formatCache.put(pattern, fmt);
        }

        return fmt;
    }
}
