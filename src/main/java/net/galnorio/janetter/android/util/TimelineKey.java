/*
 * Interprets dot-separated timeline keys: section 0 is the type and section 1 is parsed as a
 * numeric id. Static tests and instance predicates compare the type with fixed strings exactly.
 * Other methods map a key to notification plural or string resource ids, and getTargets maps it to
 * target names. A malformed or null key yields an empty type, which matches nothing.
 */
package net.galnorio.janetter.android.util;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.pro.R;

public class TimelineKey {
    private static final String TAG = "b";
    private String key;
    private String type;

    /**
     * The type is extracted once; a null key gives "" here, so every instance predicate returns
     * false.
     */
    public TimelineKey(String key) {
        this.key = key;
        type = getTypePart(key);
    }

    public static boolean isMessageKey(String key) {
        return matches(key, "message");
    }

    public static boolean isSearchKey(String key) {
        return matches(key, "search");
    }

    private static boolean matches(String key, String target) {
        if (key == null || target == null) {
            return false;
        }
        return getTypePart(key).equals(target);
    }

    /**
     * Backslashes are doubled first so an input "\s" becomes "\\s" and stays distinct from an
     * escaped slash. For example, a\b/c becomes a\\b\sc.
     */
    public static String escape(String value) {
        // doubles each backslash, then replaces "/" with "\s"
        return value.replaceAll("\\\\", "\\\\\\\\").replaceAll("/", "\\\\s");
    }

    /**
     * For example, "list.123" gives 123. A missing section yields "", and Long.valueOf then
     * throws, so both missing and non-numeric ids give -1.
     */
    public static long parseIdPart(String key) {
        try {
            return Long.valueOf(extractSection(key, 1));
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getTypePart(String key) {
        return extractSection(key, 0);
    }

    /**
     * Splits on a literal dot; a null key or an index past the end returns "". split drops
     * trailing empty sections, so "home." has only section 0.
     */
    public static String extractSection(String key, int index) {
        String type = "";

        try {
            type = key.split("\\.")[index];
        } catch (Exception e) {
            AppLog.info(TAG, String.format("extractContentsSection: key:%s e:%s", key, e.toString()));
            return type;
        }

        return type;
    }

    /**
     * A message key selects the message plural; every other key, including a null key, falls back
     * to the tweet plural.
     */
    public static int getNewCountPlural(String itemKey) {
        if (isMessageKey(itemKey)) {
            return R.plurals.notify_new_message;
        } else {
            return R.plurals.notify_new_tweet;
        }
    }

    public static int getUnreadCountPlural(String itemKey) {
        if (isMessageKey(itemKey)) {
            return R.plurals.notify_unread_message;
        } else {
            return R.plurals.notify_unread_tweet;
        }
    }

    /**
     * Returns -1 for any key that is not home, mention or message, so callers must check before
     * resolving the resource.
     */
    public static int getNotifyBarTitleFormat(String itemKey) {
        if (isHomeKey(itemKey)) {
            return R.string.notify_bar_title_home_format;
        } else if (isMentionKey(itemKey)) {
            return R.string.notify_bar_title_mention_format;
        } else if (isMessageKey(itemKey)) {
            return R.string.notify_bar_title_message_format;
        }
        return -1;
    }

    public static int getNotifyTextFormat(String itemKey) {
        if (isHomeKey(itemKey)) {
            return R.string.notify_text_home_format;
        } else if (isMentionKey(itemKey)) {
            return R.string.notify_text_mention_format;
        } else if (isMessageKey(itemKey)) {
            return R.string.notify_text_message_format;
        }
        return -1;
    }

    public static int getNotifyTitleFormat(String itemKey) {
        if (isHomeKey(itemKey)) {
            return R.string.notify_title_home_format;
        } else if (isMentionKey(itemKey)) {
            return R.string.notify_title_mention_format;
        } else if (isMessageKey(itemKey)) {
            return R.string.notify_title_message_format;
        }
        return -1;
    }

    public static boolean isHomeKey(String key) {
        return matches(key, "home");
    }

    public static boolean isMentionKey(String key) {
        return matches(key, "mention");
    }

    public boolean isMessage() {
        return type.equals("message");
    }

    public boolean isOneTweet() {
        return type.equals("one_tweet");
    }

    public boolean isTwitterProfile() {
        return type.equals("twitter_profile");
    }

    public boolean isRelatedTweet() {
        return type.equals("relatedtweet");
    }

    public boolean isReplyChainTweet() {
        return type.equals("replychaintweet");
    }

    public boolean isRtByMe() {
        return type.equals("rt_by_me");
    }

    public boolean isRtOfMe() {
        return type.equals("rt_of_me");
    }

    public boolean isSearch() {
        return type.equals("search");
    }

    public boolean isUserSearch() {
        return type.equals("user_search");
    }

    public boolean isUser() {
        return type.equals("user");
    }

    /**
     * Home gives ["timeline"], mention gives ["mentions"], and a list gives the whole key. A
     * search gives the key with spaces turned into "+", so "search.1.a b" becomes "search.1.a+b".
     * Any other type yields an empty list.
     */
    public List<String> getTargets() {
        List<String> targets = new ArrayList<String>();

        if (isHome()) {
            targets.add("timeline");
        } else if (isMention()) {
            targets.add("mentions");
        } else if (isList()) {
            targets.add(key);
        } else if (isSearch()) {
            targets.add(key.replace(" ", "+"));
        }

        return targets;
    }

    public boolean isFav() {
        return type.equals("fav");
    }

    public boolean isFollowers() {
        return type.equals("followers");
    }

    public boolean isFriends() {
        return type.equals("friends");
    }

    public boolean isHome() {
        return type.equals("home");
    }

    public boolean isListDescription() {
        return type.equals("list_description");
    }

    public boolean isListManagement() {
        return type.equals("list_management");
    }

    public boolean isListMembers() {
        return type.equals("list_members");
    }

    public boolean isListMemberships() {
        return type.equals("list_memberships");
    }

    public boolean isListSubscribers() {
        return type.equals("list_subscribers");
    }

    /**
     * Exact equality, so list_members, list_memberships and the other list_ types do not count as
     * a list.
     */
    public boolean isList() {
        return type.equals("list");
    }

    public boolean isLists() {
        return type.equals("lists");
    }

    public boolean isMention() {
        return type.equals("mention");
    }

    public boolean isMessageThread() {
        return type.equals("message_thread");
    }

}
