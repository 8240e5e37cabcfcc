/*
 * TimelineApi - the timeline part of the Twitter stand-in (TwitterStubServer), in place of
 * api.twitter.com's statuses/update, statuses/show/:id, statuses/lookup, statuses/home_timeline,
 * statuses/mentions_timeline, statuses/user_timeline, favorites/list, statuses/retweets_of_me,
 * lists/statuses and search/tweets, and of pbs.twimg.com for the media files of its tweets
 * (GET /media/<id>.png, with Twitter's ":thumb" style size suffix: the photo, or the still of a video
 * or an animated GIF) and of video.twimg.com for the MP4 of a video or GIF (GET /media/<id>.mp4: every
 * one is the placeholder clip stubs/server/placeholder.mp4, one second of solid blue; its HLS variant,
 * /media/<id>.m3u8, is listed but not served).
 *
 * Timelines are newest first and paged as twitter4j sends them: count (default 20, at most 200),
 * since_id (exclusive) and max_id (inclusive). Home is the user's own and followed users' tweets,
 * mentions are tweets whose entities mention the user, a list's statuses are its members' tweets, a
 * search matches tweets whose text holds every word of q (case-insensitive). Retweets are tweets
 * with retweetOf set; favorites are kept per user.
 */
package net.galnorio.janetter.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class TimelineApi {
    private TimelineApi() {}

    static void register(TwitterStubServer s) {
        s.api.put("POST /1.1/statuses/update.json", (me, p) -> {
            String text = p.get("status");
            if ((text == null || text.isEmpty()) && !p.containsKey("media_ids")) return s.error(400, 170, "Missing required parameter: status.");
            long replyTo = p.containsKey("in_reply_to_status_id") ? Long.parseLong(p.get("in_reply_to_status_id")) : -1;
            TwitterStubServer.Tweet t = s.tweets.get(s.createTweet(me.id, text == null ? "" : text, replyTo));
            if (p.containsKey("media_ids")) attach(t, "photo", Arrays.stream(p.get("media_ids").split(",")).mapToLong(id -> Long.parseLong(id.trim())).toArray());
            if (p.containsKey("lat")) t.coordinates = new double[] {Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long"))};
            if (p.containsKey("attachment_url")) t.quoteOf = statusIdOf(p.get("attachment_url"));
            return s.json(s.tweetJson(t, me, true));
        });
        s.api.put("GET /1.1/statuses/show/:id.json", (me, p) -> {
            TwitterStubServer.Tweet t = s.tweets.get(Long.parseLong(p.get("id")));
            return t == null ? s.error(404, 144, "No status found with that ID.") : s.json(s.tweetJson(t, me, true));
        });
        s.api.put("GET /1.1/statuses/lookup.json", (me, p) -> {
            List<Object> out = new ArrayList<>();
            for (String id : p.getOrDefault("id", "").split(",")) {
                TwitterStubServer.Tweet t = id.isEmpty() ? null : s.tweets.get(Long.parseLong(id.trim()));
                if (t != null) out.add(s.tweetJson(t, me, true));
            }
            return s.json(out);
        });
        s.api.put("GET /1.1/statuses/home_timeline.json", (me, p) ->
                page(s, me, p, t -> t.userId == me.id || me.friends.contains(t.userId)));
        s.api.put("GET /1.1/statuses/mentions_timeline.json", (me, p) ->
                page(s, me, p, t -> t.retweetOf < 0 && mentions(s, t, me)));
        s.api.put("GET /1.1/statuses/user_timeline.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, me);
            return u == null ? s.error(404, 34, "Sorry, that page does not exist.") : page(s, me, p, t -> t.userId == u.id);
        });
        s.api.put("GET /1.1/favorites/list.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, me);
            return u == null ? s.error(404, 34, "Sorry, that page does not exist.") : page(s, me, p, t -> u.favorites.contains(t.id));
        });
        s.api.put("GET /1.1/statuses/retweets_of_me.json", (me, p) ->
                page(s, me, p, t -> t.userId == me.id && retweetCount(s, t) > 0));
        s.api.put("GET /1.1/lists/statuses.json", (me, p) -> {
            TwitterStubServer.UserList l = s.lists.get(Long.parseLong(p.getOrDefault("list_id", "-1")));
            return l == null ? s.error(404, 34, "Sorry, that page does not exist.") : page(s, me, p, t -> l.members.contains(t.userId));
        });
        s.api.put("GET /1.1/search/tweets.json", (me, p) -> {
            String q = p.getOrDefault("q", "").trim();
            if (q.isEmpty()) return s.error(400, 25, "Query parameters are missing.");
            List<String> words = Arrays.asList(q.toLowerCase(Locale.ROOT).split("\\s+"));
            List<Object> statuses = select(s, me, p, t -> t.retweetOf < 0 && words.stream().allMatch(t.text.toLowerCase(Locale.ROOT)::contains));
            long maxId = statuses.isEmpty() ? 0 : (Long) ((Map<?, ?>) statuses.get(0)).get("id");
            long sinceId = Long.parseLong(p.getOrDefault("since_id", "0"));
            return s.json(TwitterStubServer.obj("statuses", statuses, "search_metadata", TwitterStubServer.obj(
                    "completed_in", 0.001, "max_id", maxId, "max_id_str", String.valueOf(maxId),
                    "query", TwitterStubServer.enc(q), "refresh_url", "?since_id=" + maxId + "&q=" + TwitterStubServer.enc(q),
                    "count", count(p), "since_id", sinceId, "since_id_str", String.valueOf(sinceId))));
        });
    }

    /** Stores a retweet of tweetId by userId, as statuses/retweet would; returns its id. */
    public static long retweet(TwitterStubServer s, long userId, long tweetId) {
        synchronized (s) {
            TwitterStubServer.Tweet original = s.tweets.get(tweetId);
            TwitterStubServer.Tweet t = s.tweets.get(s.createTweet(userId,
                    "RT @" + s.users.get(original.userId).screenName + ": " + original.text));
            t.retweetOf = tweetId;
            return t.id;
        }
    }

    /** Marks tweetId as a favorite of userId, as favorites/create would. */
    public static void favorite(TwitterStubServer s, long userId, long tweetId) {
        synchronized (s) {
            s.users.get(userId).favorites.add(tweetId);
        }
    }

    /** Gives a tweet media of the given type and their one link at the end of the text, as statuses/update does. */
    static void attach(TwitterStubServer.Tweet t, String mediaType, long... mediaIds) {
        for (long id : mediaIds) t.media.add(id);
        t.mediaType = mediaType;
        t.text += (t.text.isEmpty() ? "" : " ") + "https://t.co/m" + t.media.get(0);
    }

    /** Adds the media, quote, retweet and per-viewer fields to a tweet's JSON (called by tweetJson). */
    static void extend(TwitterStubServer s, TwitterStubServer.Tweet t, TwitterStubServer.User viewer, Map<String, Object> j) {
        TwitterStubServer.Tweet original = s.tweets.get(t.retweetOf), quoted = s.tweets.get(t.quoteOf);
        if (original != null) j.put("retweeted_status", s.tweetJson(original, viewer, true));
        if (quoted != null) {
            j.putAll(TwitterStubServer.obj("is_quote_status", true, "quoted_status_id", quoted.id,
                    "quoted_status_id_str", String.valueOf(quoted.id), "quoted_status", s.tweetJson(quoted, viewer, true)));
        }
        if (!t.media.isEmpty()) {
            // As on Twitter, the text ends with one link for all media, which is not a url entity.
            String link = "https://t.co/m" + t.media.get(0);
            int start = t.text.codePointCount(0, t.text.lastIndexOf(link)), end = start + link.length();
            @SuppressWarnings("unchecked") Map<String, Object> entities = (Map<String, Object>) j.get("entities");
            ((List<?>) entities.get("urls")).removeIf(u -> link.equals(((Map<?, ?>) u).get("url")));
            if (j.containsKey("display_text_range")) j.put("display_text_range", Arrays.asList(0, start - 1));
            List<Object> media = new ArrayList<>();
            for (long id : t.media) {
                String file = s.baseUrl() + "media/" + id + ".png";
                Map<String, Object> size = TwitterStubServer.obj("w", 128, "h", 128, "resize", "fit");
                Map<String, Object> medium = TwitterStubServer.obj("id", id, "id_str", String.valueOf(id), "indices", Arrays.asList(start, end),
                        "media_url", file, "media_url_https", file, "url", link, "display_url", "pic.twitter.com/m" + t.media.get(0),
                        "expanded_url", s.baseUrl() + s.users.get(t.userId).screenName + "/status/" + t.id
                                + (t.mediaType.equals("video") ? "/video/1" : "/photo/1"),
                        "type", t.mediaType, "sizes", TwitterStubServer.obj("thumb", size, "small", size, "medium", size, "large", size));
                if (!t.mediaType.equals("photo")) {
                    // A video or GIF: file is its still; the HLS variant comes before the MP4, as on Twitter.
                    String video = s.baseUrl() + "media/" + id;
                    medium.put("video_info", TwitterStubServer.obj("aspect_ratio", Arrays.asList(1, 1),
                            "duration_millis", t.mediaType.equals("video") ? 1000 : null, "variants", Arrays.asList(
                                    TwitterStubServer.obj("content_type", "application/x-mpegURL", "url", video + ".m3u8"),
                                    TwitterStubServer.obj("bitrate", 256000, "content_type", "video/mp4", "url", video + ".mp4"))));
                }
                media.add(medium);
            }
            entities.put("media", media);
            j.put("extended_entities", TwitterStubServer.obj("media", media));
        }
        boolean retweeted = false;
        for (TwitterStubServer.Tweet r : s.tweets.values()) retweeted |= r.retweetOf == t.id && r.userId == viewer.id;
        int favorites = 0;
        for (TwitterStubServer.User u : s.users.values()) if (u.favorites.contains(t.id)) favorites++;
        j.putAll(TwitterStubServer.obj("retweet_count", retweetCount(s, t), "favorite_count", favorites,
                "favorited", viewer.favorites.contains(t.id), "retweeted", retweeted));
    }

    /** The media file of a tweet the stand-in holds, or null when the path names none. */
    static TwitterStubServer.Reply mediaFile(TwitterStubServer s, String method, String path) {
        if (!method.equals("GET") || !path.matches("/media/\\d+\\.(png(:\\w+)?|mp4)")) return null;
        long id = Long.parseLong(path.substring(7, path.indexOf('.')));
        if (s.uploads.containsKey(id) && path.endsWith(".png")) return new TwitterStubServer.Reply(200, "application/octet-stream", s.uploads.get(id));
        for (TwitterStubServer.Tweet t : s.tweets.values()) {
            if (!t.media.contains(id) || path.endsWith(".mp4") && t.mediaType.equals("photo")) continue;
            if (!path.endsWith(".mp4")) return s.png(path);
            try {
                return new TwitterStubServer.Reply(200, "video/mp4", Files.readAllBytes(Paths.get("stubs/server/placeholder.mp4")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return null;
    }

    private static TwitterStubServer.Reply page(TwitterStubServer s, TwitterStubServer.User me, Map<String, String> p,
                                                Predicate<TwitterStubServer.Tweet> filter) {
        return s.json(select(s, me, p, filter));
    }

    private static List<Object> select(TwitterStubServer s, TwitterStubServer.User me, Map<String, String> p,
                                       Predicate<TwitterStubServer.Tweet> filter) {
        long sinceId = Long.parseLong(p.getOrDefault("since_id", "0"));
        long maxId = Long.parseLong(p.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
        List<Object> out = new ArrayList<>();
        for (TwitterStubServer.Tweet t : s.tweets.descendingMap().values()) {
            if (out.size() >= count(p)) break;
            if (t.id > sinceId && t.id <= maxId && filter.test(t)) out.add(s.tweetJson(t, me, true));
        }
        return out;
    }

    private static int count(Map<String, String> p) {
        return Math.min(200, Math.max(1, Integer.parseInt(p.getOrDefault("count", "20"))));
    }

    private static boolean mentions(TwitterStubServer s, TwitterStubServer.Tweet t, TwitterStubServer.User u) {
        for (String name : s.extractor.extractMentionedScreennames(t.text)) if (name.equalsIgnoreCase(u.screenName)) return true;
        return false;
    }

    private static int retweetCount(TwitterStubServer s, TwitterStubServer.Tweet t) {
        int n = 0;
        for (TwitterStubServer.Tweet r : s.tweets.values()) if (r.retweetOf == t.id) n++;
        return n;
    }

    /** The id in a status URL such as https://twitter.com/name/status/123, or -1. */
    private static long statusIdOf(String url) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/status(?:es)?/(\\d+)").matcher(url);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }
}
