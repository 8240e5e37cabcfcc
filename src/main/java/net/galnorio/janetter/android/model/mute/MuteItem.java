/*
 * Holds one mute rule, stored as its own Gson JSON, keyed by the value text and sorted by last
 * update time. A rule matches text in one of three ways: a case-insensitive substring check
 * through containsValue, case-insensitive equality through equalsValue, or, when regex is set, a
 * Pattern prepared by compilePattern and tested by matchesPattern. forTweets and forUsers are
 * plain flags that callers read to decide where the rule applies.
 */
package net.galnorio.janetter.android.model.mute;

import java.util.Date;
import java.util.regex.Pattern;

import com.google.gson.annotations.SerializedName;

import net.galnorio.janetter.android.data.KeyValueEntry;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

public class MuteItem implements KeyValueEntry {
    @SuppressWarnings("unused")
    private static final String TAG = MuteItem.class.getSimpleName();

    @SerializedName("a")
    public String value;
    @SerializedName("b")
    public long expireAt = -1;
    @SerializedName("c")
    public String text = "";
    @SerializedName("f")
    private boolean forTweets = true;
    @SerializedName("g")
    private boolean forUsers = true;
    @SerializedName("h")
    private boolean regex = false;
    @SerializedName("d")
    public Pattern pattern = null;
    @SerializedName("i")
    private long createdAt;
    @SerializedName("j")
    private long updatedAt;

    public MuteItem(String value) {
        this.value = value;
        this.createdAt = new Date().getTime();
        this.updatedAt = this.createdAt;
    }

    public MuteItem(String value, int expireMinutes) {
        this(value);

        this.setExpireMinutes(expireMinutes);
    }

    /**
     * Returns true when regex is off or compilation succeeds, and false on a compile error. value
     * must be non-empty, because charAt is read before the try. matches() must cover the whole
     * text, so the pattern gets .* added on any side that is not anchored: "foo" becomes
     * ".*foo.*", "^foo" becomes "^foo.*", and "^foo$" is left as is.
     */
    public boolean compilePattern() {
        if (this.regex) {

            String regPattern = value;
            if (regPattern.charAt(0) != '^') {
                regPattern = ".*" + regPattern;
            }
            if (this.value.charAt(this.value.length() - 1)
                    != '$') {
                regPattern += ".*";
            }
            try {

                // DOTALL: 改行も含む, MULTILINE: 行単位, CASE: 大文字小文字を区別しない, UNICODE: UNICODE対
                pattern = Pattern.compile(regPattern,
                        Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE
                                | Pattern.UNICODE_CASE);

            } catch (Exception e) {
                AppLog.error(TAG, "Failed to compile. orgVal=" + value
                        + " regPattern=" + regPattern);

                return false;
            }
        }

        return true;
    }

    public void touch(){
        this.updatedAt = new Date().getTime();
    }

    public boolean containsValue(String text) {
        return text.toLowerCase().contains(value.toLowerCase());
    }

    public boolean isForTweets() {
        return forTweets;
    }

    public boolean isForUsers() {
        return forUsers;
    }

    public boolean isRegex() {
        return regex;
    }

    public boolean equalsValue(String text) {
        return text.toLowerCase().equals(value.toLowerCase());
    }

    /**
     * Needs pattern to have been set by a successful compilePattern call.
     */
    public boolean matchesPattern(String text) {
        return pattern.matcher(text).matches();
    }

    public void setExpireMinutes(int minutes) {
        if (minutes > 0) {
            long now = new Date().getTime();

            // The 60L makes the product a long, so a large minute count cannot overflow int.
            // Example: 5 minutes gives now + 300000.
            this.expireAt = now + (minutes * 60L * 1000);
        } else {
            this.expireAt = -1;
        }
    }

    @Override
    public String getValue() {
        return JsonHelper.toJson(this);
    }

    public void setForTweets(boolean forTweets) {
        this.forTweets = forTweets;
    }

    public void setForUsers(boolean forUsers) {
        this.forUsers = forUsers;
    }

    public void setRegex(boolean regex) {
        this.regex = regex;
    }

    @Override
    public long getSort() {
        return this.updatedAt;
    }

    @Override
    public String getKey() {
        return String.valueOf(this.value);
    }
}
