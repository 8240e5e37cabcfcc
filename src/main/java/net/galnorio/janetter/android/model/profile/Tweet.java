/*
 * Holds one timeline tweet, filled either from a twitter4j Status or from a stored Cursor row. It
 * hands its data back for storage through the TweetRecord getters, which give entities, geo and
 * quote entities as JSON, and through getValue, which serializes the whole object. For a retweet,
 * tweetId, user and myRetweetId come from the outer status. The text, source, date, counts and
 * entities come from the retweeted status, whose id and author go into retweetId and retweetUser.
 * Text methods pass text and entities to a renderer and return the raw text if rendering throws.
 * Media lists join items built from media entities with items that MediaUrlParser resolves from
 * URL entities.
 */
package net.galnorio.janetter.android.model.profile;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.data.KeyValueEntry;
import net.galnorio.janetter.android.data.TweetRecord;
import net.galnorio.janetter.android.model.GifMediaItem;
import net.galnorio.janetter.android.model.ImageMediaItem;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.VideoMediaItem;
import net.galnorio.janetter.android.model.profile.text.DisplayTextRenderer;
import net.galnorio.janetter.android.model.profile.text.EntityText;
import net.galnorio.janetter.android.model.profile.text.ExpandedTextRenderer;
import net.galnorio.janetter.android.model.profile.text.LinkSpanRenderer;
import net.galnorio.janetter.android.model.profile.text.SpannedTextRenderer;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.DateFormatter;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.MediaUrlParser;

import twitter4j.GeoLocation;
import twitter4j.Place;
import twitter4j.Status;
import twitter4j.User;

public class Tweet implements KeyValueEntry, TweetRecord {
    private static final String TAG = "j";
    @SerializedName("a")
    protected long tweetId = -1;
    /**
     * For a retweet built from a Status, this is the account of the outer status; the author of
     * the retweeted status goes into retweetUser.
     */
    @SerializedName("b")
    protected UserInfo user = null; // 投稿ユーザ
    @SerializedName("c")
    protected String text = "";
    @SerializedName("e")
    protected boolean favorited = false;
    @SerializedName("f")
    protected String source = "";
    @SerializedName("g")
    protected long createdAt = 0;
    @SerializedName("h")
    protected GeoLocation2 geo = null;
    @SerializedName("i")
    protected long inReplyToStatusId = -1;
    @SerializedName("j")
    protected long inReplyToUserId = -1;
    @SerializedName("k")
    protected String inReplyToScreenName = null;
    /**
     * Neither constructor fills this; only setParent sets it.
     */
    @SerializedName("l")
    protected Tweet parent = null; // 親
    /**
     * Taken from the retweeted status when this is a retweet.
     */
    @SerializedName("m")
    protected long retweetCount = 0;
    // リツイート済み判定
    @SerializedName("n")
    protected boolean retweetedByMe = false;
    // 自分のリツイートID
    @SerializedName("o")
    protected long myRetweetId = -1;

    /**
     * From a Status, this needs both the retweet flag and a non-null retweeted status; from a
     * Cursor, it is true only when retweet_id is above zero.
     */
    @SerializedName("p")
    protected boolean isRetweet = false;
    // リツイート元ツイートID
    @SerializedName("q")
    protected long retweetId = -1;
    // リツイートユーザ
    @SerializedName("r")
    protected UserInfo retweetUser = null;
    // リツイート元ツイート
    @SerializedName("s")
    protected Tweet retweetedTweet = null;
    // ギャップフラグ
    @SerializedName("t")
    protected boolean gap = false;
    // 引用ツイートID
    @SerializedName("u")
    protected long quoteId = -1;
    // 引用ツイート本文
    @SerializedName("v")
    protected String quoteBody = null;
    // 引用ツイートユーザID
    @SerializedName("w")
    protected long quoteUserId = -1;
    // 引用ツイートユーザ名
    @SerializedName("x")
    protected String quoteUserName = null;
    // 引用ツイートユーザ@ID
    @SerializedName("y")
    protected String quoteUserScreenName = null;

    // 引用ツイートentitiy
    @SerializedName("z")
    protected Entities quoteEntities = new Entities();
    /**
     * Has no initializer, so it stays null when the stored JSON fails to parse; the entity getters
     * below then return null.
     */
    @SerializedName("d")
    protected Entities entities;

    // <a>タグ除去パターン。
    private static final Pattern ANCHOR_PATTERN = Pattern.compile("^<a.+>(.+)</a>$");

    /**
     * Any nested retweeted or quoted status is also turned into a Tweet by calling this
     * constructor again.
     */
    public Tweet(Status status) {
        tweetId = status.getId();

        User user = status.getUser();
        if (user != null) {
            this.user = new UserInfo(user);
        }

        Status retweetedStatus = status.getRetweetedStatus();

        // A status flagged as a retweet but with no nested retweeted status is treated as a plain
        // tweet, and all later fields are read from it.
        isRetweet = status.isRetweet() && (retweetedStatus != null);

        // A retweet counts as favorited if either the outer or the retweeted status is;
        // retweetedTweet is built as a plain Tweet of the retweeted status.
        if (isRetweet) {
            // リツイートの場合はリツイートステータスのふぁぼ済みフラグも確認
            favorited = status.isFavorited() || retweetedStatus.isFavorited();
            retweetId = retweetedStatus.getId();
            retweetUser = new UserInfo(retweetedStatus.getUser());
            retweetedTweet = new Tweet(retweetedStatus);
        } else {
            favorited = status.isFavorited();
        }

        // From here most fields come from s, but myRetweetId, geo, place and the first
        // quoted-status lookup still read the outer status.
        Status s = isRetweet ? retweetedStatus : status;

        text = s.getText();

        // Keeps only the anchor's inner text, e.g. a source of <a href="x">Client</a> becomes
        // Client; a source without an anchor is kept as it is.
        source = stripAnchorTags(s.getSource());

        createdAt = s.getCreatedAt().getTime();
        inReplyToStatusId = s.getInReplyToStatusId();
        inReplyToUserId = s.getInReplyToUserId();
        inReplyToScreenName = s.getInReplyToScreenName();
        retweetCount = s.getRetweetCount();
        retweetedByMe = s.isRetweetedByMe();
        myRetweetId = status.getCurrentUserRetweetId();

        // Coordinates give a location, with the place name added if there is one; a place alone
        // gives a location with only a name; with neither, geo stays null.
        geo = null;
        GeoLocation geoLocation = status.getGeoLocation();
        Place place = status.getPlace();

        if (geoLocation != null) {
            geo = new GeoLocation2(geoLocation.getLatitude(), geoLocation.getLongitude());
            if (place != null) {
                geo.setPlace(place.getFullName());
            }
        } else if (place != null) {
            geo = new GeoLocation2(place.getFullName());
        }

        // ツイートエンティティーをJSON保持
        entities = new Entities();

        // entityから必要な情報だけ保持する
        entities.copyUserMentions(s.getUserMentionEntities());
        entities.copyMedia(s.getMediaEntities());
        entities.copyHashtags(s.getHashtagEntities());
        entities.copyUrls(s.getURLEntities());

        // 引用ツイート情報
        Status quote = status.getQuotedStatus();
        // A retweet of a quote tweet may carry the quoted status only on the retweeted status, so
        // that one is checked when the outer status has none.
        if (quote == null && (retweetedStatus != null)) {
            quote = retweetedStatus.getQuotedStatus();
        }
        if (quote != null) {
            // Only flattened fields of the quoted tweet are kept; building it also follows that
            // tweet's own quote and retweet links.
            Tweet quoteTweet = new Tweet(quote);

            quoteId = quoteTweet.getId();
            // The body comes from the DisplayTextRenderer output, and hasQuote is decided by
            // whether this string is empty.
            quoteBody = quoteTweet.getLinkedText().toString();
            quoteUserId = quoteTweet.getUserId();
            quoteUserName = quoteTweet.getUserName();
            quoteUserScreenName = quoteTweet.getUserScreenName();
            // The quote's entities are copied straight from the twitter4j status, in the same four
            // steps as the main entities.
            quoteEntities = new Entities();
            quoteEntities.copyUserMentions(quote.getUserMentionEntities());
            quoteEntities.copyMedia(quote.getMediaEntities());
            quoteEntities.copyHashtags(quote.getHashtagEntities());
            quoteEntities.copyUrls(quote.getURLEntities());
        }
    }

    /**
     * Booleans are stored as integers, and any non-zero value means true; retweetedTweet and
     * parent are not restored, so they stay null for rows read back.
     */
    public Tweet(Cursor cursor) {
        tweetId = cursor.getLong(cursor.getColumnIndex("tweet_id"));

        UserInfo userInfo;
        {
            long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
            String screenName = cursor.getString(cursor.getColumnIndex("user_screen_name"));
            String name = cursor.getString(cursor.getColumnIndex("user_name"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("user_profile_image_url"));
            boolean isProtect = cursor.getLong(cursor.getColumnIndex("user_protect")) != 0;
            userInfo = new UserInfo(userId, screenName, name, imageUrl, isProtect);

        }
        user = userInfo;

        text = cursor.getString(cursor.getColumnIndex("text"));

        String entity = cursor.getString(cursor.getColumnIndex("entities"));
        // A failed parse is only logged, so entities keeps its null default and the renderers are
        // handed null.
        try {
            entities = JsonHelper.fromJson(entity, Entities.class);
        } catch (Exception e) {
            AppLog.error(TAG, "entity deserialize failed. " + String.valueOf(tweetId));
        }

        favorited = cursor.getLong(cursor.getColumnIndex("favorited")) != 0;

        source = cursor.getString(cursor.getColumnIndex("source"));
        createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));

        String geoJson = cursor.getString(cursor.getColumnIndex("geo"));
        try {
            // On failure geo keeps its null default; the message logged is the same as for
            // entities.
            geo = JsonHelper.fromJson(geoJson, GeoLocation2.class);
        } catch(Exception e) {
            AppLog.error(TAG, "entity deserialize failed. " + String.valueOf(tweetId));
        }
        inReplyToStatusId = cursor.getLong(cursor.getColumnIndex("in_reply_to_status_id"));
        inReplyToUserId = cursor.getLong(cursor.getColumnIndex("in_reply_to_user_id"));
        inReplyToScreenName = cursor.getString(cursor.getColumnIndex("in_reply_to_user_screen_name"));

        retweetCount = cursor.getLong(cursor.getColumnIndex("retweet_count"));
        retweetedByMe = cursor.getLong(cursor.getColumnIndex("retweeted_by_me")) != 0;

        myRetweetId = cursor.getLong(cursor.getColumnIndex("my_retweet_id"));
        retweetId = cursor.getLong(cursor.getColumnIndex("retweet_id"));
        // A stored -1 or 0 means a plain tweet; only positive ids read the retweet_user_* columns,
        // otherwise retweetUser stays null and its getters return null, -1 or false.
        if (retweetId > 0) {
            isRetweet = true;
            {
                long userId = cursor.getLong(cursor.getColumnIndex("retweet_user_id"));
                String screenName = cursor.getString(cursor.getColumnIndex("retweet_user_screen_name"));
                String name = cursor.getString(cursor.getColumnIndex("retweet_user_name"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("retweet_user_profile_image_url"));
                boolean isProtect = cursor.getLong(cursor.getColumnIndex("retweet_user_protect")) != 0;
                retweetUser = new UserInfo(userId, screenName, name, imageUrl, isProtect);
            }
        }
        gap = cursor.getLong(cursor.getColumnIndex("gap")) != 0;

        quoteId = cursor.getLong(cursor.getColumnIndex("quote_id"));
        quoteUserId = cursor.getLong(cursor.getColumnIndex("quote_user_id"));
        quoteUserName = cursor.getString(cursor.getColumnIndex("quote_user_name"));
        quoteUserScreenName = cursor.getString(cursor.getColumnIndex("quote_user_screen_name"));
        quoteBody = cursor.getString(cursor.getColumnIndex("quote_body"));

        String quoteEntity = cursor.getString(cursor.getColumnIndex("quote_entities"));
        try {
            quoteEntities = JsonHelper.fromJson(quoteEntity, Entities.class);
        } catch(Exception e) {
            // Unlike entities, this field has a non-null initializer, so it is nulled here
            // explicitly; quote getters then return null and getQuoteMediaItems returns an empty
            // list.
            quoteEntities = null;
            AppLog.error(TAG, "entity deserialize failed. " + String.valueOf(tweetId));
        }
    }

    /**
     * Primary name, alternate name, then the display text cut to 20 characters: a 25-character
     * body gives its first 20 characters, trimmed, plus "...", while a 20-character body is kept
     * whole.
     */
    public String getSummary() {
        String body = getDisplayText().toString();
        return ((isRetweet() ? getRetweeterDisplayName() : getAuthorDisplayName()) + " " +
        (isRetweet() ? getRetweeterNameAlt() : getAuthorNameAlt()) + " / " +
        (body.length() > 20 ? body.substring(0, 20).trim() + "..." : body));
    }

    /**
     * Layout is the name pair, a blank line, the body, a blank line, the absolute date with the
     * via-source string, a blank line, and the status URL.
     */
    public String buildShareText() {
        // 共有するテキストを作成
        String body = getDisplayText().toString();
        return (
                (isRetweet() ? getRetweeterDisplayName() : getAuthorDisplayName()) +
                        " " +
                        (isRetweet() ? getRetweeterNameAlt() : getAuthorNameAlt()) +
                        "\n\n" +
                        body +
                        "\n\n" +
                        DateFormatter.formatAbsolute(getCreatedAt()) +
                        " " +
                        JanetterApplication.appContext.getString(R.string.via_source_format, getSource()) +
                        "\n\n" +
                        getTweetUrl()
        );
    }

    /**
     * For a retweet the URL uses retweetUser's screen name and retweetId, so it points at the
     * retweeted status rather than the outer one.
     */
    public String getTweetUrl() {
        return isRetweet() ?
                String.format("https://twitter.com/%s/status/%d", getRetweetUserScreenName(), getRetweetId()) :
                String.format("https://twitter.com/%s/status/%d", getUserScreenName(), getId());
    }

    /**
     * Uses the same buildText flags as getDisplayText but a DisplayTextRenderer; any exception
     * falls back to the raw text.
     */
    public CharSequence getLinkedText() {
        EntityText entityText = new DisplayTextRenderer(text);
        entityText.setEntities(entities);

        try {
            return entityText.buildText(true, true, false, false);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Builds with LinkSpanRenderer and the given listener, falling back to the raw text if the
     * build throws.
     */
    public CharSequence getStyledText(LinkSpanRenderer.LinkListener linkListener, Context context) {
        LinkSpanRenderer entityText = new LinkSpanRenderer(text, context);
        entityText.setEntities(entities);
        entityText.setListener(linkListener);

        try {
            return entityText.getDisplayText();
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Same steps as getStyledText, but with SpannedTextRenderer.
     */
    public CharSequence getHighlightedText(LinkSpanRenderer.LinkListener linkListener, Context context) {
        SpannedTextRenderer entityText = new SpannedTextRenderer(text, context);
        entityText.setEntities(entities);
        entityText.setListener(linkListener);

        try {
            return entityText.getDisplayText();
        } catch (Exception e) {
            return text;
        }
    }

    public Entities getEntities2() {
        return entities;
    }

    /**
     * getSummary and buildShareText both read this ExpandedTextRenderer output.
     */
    public CharSequence getDisplayText() {
        EntityText entityText = new ExpandedTextRenderer(text);
        entityText.setEntities(entities);

        try {
            return entityText.buildText(true, true, false, false);
        } catch (Exception e) {
            return text;
        }
    }

    public String getQuoteDisplayName() { return AppSettings.isUseDisplayName() ? getQuoteUserName() : getQuoteScreenNameWithAt(); }

    public String getRetweeterDisplayName() { return AppSettings.isUseDisplayName() ?  getRetweetUserName() : getRetweeterScreenNameWithAt(); }

    public String getAuthorDisplayName() { return AppSettings.isUseDisplayName() ? getUserName() : getAuthorScreenNameWithAt(); }

    public GeoLocation2 getGeo2() {
        return geo;
    }

    public Tweet getParent() {
        return parent;
    }

    public Entities.Media[] getMediaEntities() {
        if (entities == null) return null;
        return entities.getMedia();
    }

    /**
     * Drops mentions of the given user, e.g. mentions with ids 1 and 2 and userId 1 leave only the
     * screen name of 2; returns null without entities or mentions, and an empty list when every
     * mention is dropped.
     */
    public List<String> getMentionScreenNames(long userId) {
        if (entities == null) return null;
        Entities.UserMention[] mentions = entities.getUserMentions();

        if (mentions == null) return null;

        List<String> screenNames = new ArrayList<String>();

        for (Entities.UserMention user : mentions) {
            if (user.userId != userId) screenNames.add(user.screenName);
        }

        return screenNames;
    }

    public Entities.Media[] getQuoteMediaEntities() {
        if (quoteEntities == null) return null;
        return quoteEntities.getMedia();
    }

    /**
     * Items from media entities come first, then items resolved from the quote's URLs; null arrays
     * add nothing.
     */
    public List<MediaItem> getQuoteMediaItems() {
        List<MediaItem> items = new ArrayList<MediaItem>();

        // メディアエンティティーからの処理。
        // 埋め込み処理
        items.addAll(buildMediaItems(getQuoteMediaEntities()));

        // URLエンティティからメディアアイテム生成処理。
        items.addAll(buildUrlMediaItems(getQuoteUrls()));

        return items;
    }

    public Entities.Url[] getQuoteUrls() {
        if (quoteEntities == null) return null;
        return quoteEntities.getUrls();
    }

    public String getQuoteScreenNameWithAt() { return "@" + getQuoteUserScreenName(); }

    public UserInfo getRetweetUser() {
        return retweetUser;
    }

    public String getRetweeterScreenNameWithAt() { return "@" + getRetweetUserScreenName(); }

    public Tweet getRetweetedTweet() {
        return retweetedTweet;
    }

    public String getQuoteNameAlt() { return AppSettings.isUseDisplayName() ? getQuoteScreenNameWithAt() : getQuoteUserName(); }

    public String getRetweeterNameAlt() { return (AppSettings.isUseDisplayName() ? getRetweeterScreenNameWithAt() : getRetweetUserName()); }

    public String getAuthorNameAlt() { return (AppSettings.isUseDisplayName() ? getAuthorScreenNameWithAt() : getUserName()); }

    /**
     * Entity media come before URL-derived items, so embedded media keep the first positions.
     */
    public List<MediaItem> getMediaItems() {
        List<MediaItem> items = new ArrayList<MediaItem>();

        // メディアエンティティーからの処理。
        // 埋め込み処理
        items.addAll(buildMediaItems(getMediaEntities()));

        // URLエンティティからメディアアイテム生成処理。
        items.addAll(buildUrlMediaItems(getMediaUrlEntities()));

        return items;
    }

    /**
     * Each item's thumbnail is mediaUrl plus ":thumb", e.g. "x.jpg" gives "x.jpg:thumb"; GIFs and
     * videos play videoUrl, while images show mediaUrl itself.
     */
    private List<MediaItem> buildMediaItems(Entities.Media[] mediaEntities) {
        List<MediaItem> items = new ArrayList<MediaItem>();

        if (mediaEntities != null) {
            for (Entities.Media media : mediaEntities) {
                MediaItem item;

                if (media.isAnimatedGif()) {
                    item = new GifMediaItem(media.mediaUrl);
                    item.setThumbnailUrl(media.mediaUrl + ":thumb");
                    item.setMediaUrl(media.videoUrl);
                    item.setLinkUrl(media.expandedUrl);
                } else if (media.isVideo()) {
                    item = new VideoMediaItem(media.mediaUrl);
                    item.setThumbnailUrl(media.mediaUrl + ":thumb");
                    item.setMediaUrl(media.videoUrl);
                    item.setLinkUrl(media.expandedUrl);
                } else {
                    item = new ImageMediaItem(media.mediaUrl);
                    item.setThumbnailUrl(media.mediaUrl + ":thumb");
                    item.setMediaUrl(media.mediaUrl);
                    item.setLinkUrl(media.expandedUrl);
                }

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parses each expanded URL, skips any the parser cannot resolve, and sets the link to the
     * entity's url field rather than the expanded one.
     */
    private List<MediaItem> buildUrlMediaItems(Entities.Url[] urls) {
        List<MediaItem> items = new ArrayList<MediaItem>();

        if (urls != null) {
            for (Entities.Url u : urls) {
                MediaUrlParser parser = new MediaUrlParser(u.getExpandedUrl());
                MediaItem item = parser.resolve();
                if (item == null) continue;

                item.setLinkUrl(u.url);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public String getEntities() {
        return JsonHelper.toJson(entities);
    }

    @Override
    public String getQuoteEntities() {
        return JsonHelper.toJson(quoteEntities);
    }

    @Override
    public String getQuoteBody() {
        return quoteBody;
    }

    public Entities.Url[] getMediaUrlEntities() {
        if (entities == null) return null;
        return entities.getUrls();
    }

    @Override
    public String getUserName() {
        return user.getDisplayName();
    }

    public UserInfo getAuthor() {
        return user;
    }

    @Override
    public long getRetweetUserId() {
        return (retweetUser != null) ? retweetUser.getUserId() : -1L;
    }

    public String getAuthorScreenNameWithAt() { return "@" + getUserScreenName(); }

    @Override
    public String getInReplyToUserScreenName() {
        // An empty screen name is reported as null, the same as a missing one.
        return (inReplyToScreenName == null || inReplyToScreenName.equals("")) ? null : inReplyToScreenName;
    }

    public boolean hasQuote() {
        // Checks the stored body, not quoteId, so a quote whose body is empty counts as no quote.
        return quoteBody != null && quoteBody.length() > 0;
    }

    /**
     * 指定userIdがリツイートしているかどうかの確認
     *
     * @param userId ユーザID
     * @return ユーザがツイートをリツイートしていたらtrue
     */
    public boolean isRetweetedBy(long userId) {
        // Only retweets can match; once past this check, the retweetedByMe flag returns true
        // whatever userId is passed.
        if (!isRetweet()) return false;
        if (getRetweetUserId() == userId) return true;
        return isRetweetedByMe();
    }

    @Override
    public long getQuoteUserId() {
        return quoteUserId;
    }

    @Override
    public long getQuoteId() {
        return quoteId;
    }

    public boolean isRetweet() { return isRetweet; }

    public void markGap() {
        gap = true;
    }

    public void setParent(Tweet parent) {
        this.parent = parent;
    }

    public void setMyRetweetId(long myRetweetId) {
        this.myRetweetId = myRetweetId;
    }

    public void markRetweetedByMe() {
        retweetedByMe = true;
    }

    public void clearFavorited() {
        this.favorited = false;
    }

    public void clearGap() {
        gap = false;
    }

    /**
     * Setting -1 makes getMyRetweetId fall back to tweetId.
     */
    public void clearRetweet() {
        retweetedByMe = false;
        myRetweetId = -1;
    }

    @Override
    public long getCreatedAt() { return createdAt; }

    @Override
    public long getId() { return tweetId; }

    @Override
    public long getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    @Override
    public long getInReplyToUserId() {
        return inReplyToUserId;
    }

    @Override
    public long getRetweetCount() { return retweetCount; }

    @Override
    public String getSource() { return source; }

    @Override
    public String getText() { return text; }

    @Override
    public long getUserId() {
        return user.getUserId();
    }

    @Override
    public long getRetweetId() {
        return retweetId;
    }

    public void markFavorited() {
        this.favorited = true;
    }

    @Override
    public boolean isFavorited() {
        return favorited;
    }

    @Override
    public boolean isRetweetedByMe() {
        return retweetedByMe;
    }

    @Override
    public String getValue() {
        return JsonHelper.toJson(this);
    }

    @Override
    public String getGeo() {
        return JsonHelper.toJson(geo);
    }

    @Override
    public String getQuoteUserName() {
        return quoteUserName;
    }

    @Override
    public boolean isGap() {
        return gap;
    }

    @Override
    public String getUserScreenName() {
        return user.getScreenName();
    }

    @Override
    public String getRetweetUserProfileImageUrl() {
        return retweetUser != null ? retweetUser.getProfileImageUrl() : null;
    }

    @Override
    public String getQuoteUserScreenName() {
        return quoteUserScreenName;
    }

    @Override
    public String getUserProfileImageUrl() {
        return user.getProfileImageUrl();
    }

    @Override
    public String getRetweetUserScreenName() {
        return retweetUser != null ? retweetUser.getScreenName() : null;
    }

    @Override
    public String getRetweetUserName() {
        return retweetUser != null ? retweetUser.getDisplayName() : null;
    }

    @Override
    public boolean isUserProtect() {
        // Every retweet reports false here; only plain tweets pass on the user's protected flag.
        return !isRetweet() && user.isProtected();
    }

    @Override
    public long getSort() {
        // Sort order and key both come from tweetId, so newer ids sort higher.
        return tweetId;
    }

    @Override
    public boolean isRetweetUserProtect() {
        return retweetUser != null ? retweetUser.isProtected() : false;
    }

    @Override
    public String getKey() {
        return String.valueOf(tweetId);
    }

    @Override
    public long getMyRetweetId() {
        // Any value that is not positive falls back to the tweet's own id, e.g. myRetweetId -1
        // with tweetId 500 returns 500.
        return myRetweetId > 0 ? myRetweetId : tweetId;
    }

    // <a>タグを除去する
    private static String stripAnchorTags(String data)
    {
        // The pattern must match the whole string, so text outside a single anchor leaves the
        // input unchanged.
        Matcher m = ANCHOR_PATTERN.matcher(data);
        return m.matches() ? m.group(1) : data;
    }
}
