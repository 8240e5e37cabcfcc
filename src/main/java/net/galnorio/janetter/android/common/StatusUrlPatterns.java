/*
 * Matches a path ending in /status/ plus digits: group 1 takes everything before it, group 2 the
 * id.
 */
package net.galnorio.janetter.android.common;

import java.util.regex.Pattern;

public class StatusUrlPatterns {
    public static final Pattern STATUS_URL_PATTERN = Pattern.compile("^/(.+)/status/([0-9]+)$");
}
