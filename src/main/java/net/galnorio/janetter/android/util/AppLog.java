/*
 * Offers a tag-and-message logging interface at five levels that produces no output. Callers still
 * evaluate their arguments, so any string concatenation at a call site still runs.
 */
package net.galnorio.janetter.android.util;

/**
 * @deprecated All methods are no-ops.
 *
 */
@Deprecated
public class AppLog {

    @Deprecated
    public static void verbose(String tag, String msg) {
    }

    @Deprecated
    public static void error(String tag, String msg) {
    }

    @Deprecated
    public static void info(String tag, String msg) {
    }

    @Deprecated
    public static void debug(String tag, String msg) {
    }

    @Deprecated
    public static void warn(String tag, String msg) {
    }
}
