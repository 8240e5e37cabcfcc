/*
 * Holds one stored account's credentials, profile cache and display settings, serialized with Gson
 * under single-letter keys and saved as a KeyValueEntry keyed by service and id. The user profile
 * is kept as an embedded JSON string, converted on each getUser or setUser call.
 */
package net.galnorio.janetter.android.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import net.galnorio.janetter.android.data.KeyValueEntry;
import net.galnorio.janetter.android.model.profile.UserInfo;
import net.galnorio.janetter.android.util.JsonHelper;

public class Account implements KeyValueEntry {
    /**
     * The single-letter names are the stored JSON keys, so renaming one stops already stored
     * accounts from filling that field.
     */
    @SerializedName("a")
    public final String service;

    @SerializedName("b")
    public final long accountId;

    @SerializedName("c")
    public String screenName = "";

    @SerializedName("d")
    public String apiSecret = "";

    @SerializedName("e")
    public String accessToken = "";

    @SerializedName("f")
    public String accessTokenSecret = "";

    @SerializedName("g")
    public String httpProfileImageUrl = null;

    @SerializedName("h")
    public String profileImageUrl = null;

    @SerializedName("i")
    public int unreadCount = 0;

    @SerializedName("j")
    public int woeid = 1;

    @SerializedName("k")
    public boolean geoEnabled = false;

    @SerializedName("l")
    public int sortOrder = 0;

    @SerializedName("m")
    public String userJson = "";

    @SerializedName("n")
    public int fetchCount = 0;

    public Account(long accountId) {
        service = "twitter";
        this.accountId = accountId;
    }

    public static String keyOf(String service, long accountId) {
        // Joins service and id with a hyphen, e.g. ("twitter", 42) gives "twitter-42"; getKey and
        // the repository lookups depend on this exact format.
        return String.format("%s-%d", service, accountId);
    }

    /**
     * Decoding and encoding rewrite both token fields in place and undo each other, so each must
     * run once per transition; running either twice in a row double-applies it.
     */
    public void decodeTokens() {
        accessToken = new String(Base64.decode(accessToken, Base64.DEFAULT));
        accessTokenSecret = new String(Base64.decode(accessTokenSecret, Base64.DEFAULT));
    }

    public void encodeTokens() {
        accessToken = Base64.encodeToString(accessToken.getBytes(), Base64.DEFAULT);
        accessTokenSecret = Base64.encodeToString(accessTokenSecret.getBytes(), Base64.DEFAULT);
    }

    public UserInfo getUser() {
        return JsonHelper.fromJson(userJson, UserInfo.class);
    }

    public void setUser(UserInfo user) {
        userJson = JsonHelper.toJson(user);
    }

    @Override
    public String getValue() {
        return JsonHelper.toJson(this);
    }

    @Override
    public long getSort() {
        return sortOrder;
    }

    @Override
    public String getKey() {
        return keyOf(service, accountId);
    }
}
