/*
 * ActionApi - stands in for the tweet actions of Twitter's REST API v1.1 as twitter4j 4.0.7 calls
 * them: POST statuses/retweet/:id.json, statuses/unretweet/:id.json, favorites/create.json (id),
 * favorites/destroy.json (id) and statuses/destroy/:id.json. Part of TwitterStubServer (registered
 * from its constructor; the retweets and favorites are the ones TimelineApi keeps and shows).
 * As on Twitter: a retweet of a retweet retweets the original, retweeting or favoriting twice is
 * refused (327, 139), only one's own tweets can be deleted (183) and deleting a tweet deletes its
 * retweets; a tweet the viewer retweeted (or a retweet of it) carries current_user_retweet, the id of
 * the viewer's retweet, as timelines and show give it (include_my_retweet).
 */
package net.galnorio.janetter.stub;

import java.util.Map;

final class ActionApi {
    private ActionApi() {}

    static void register(TwitterStubServer s) {
        s.api.put("POST /1.1/statuses/retweet/:id.json", (me, p) -> {
            TwitterStubServer.Tweet t = original(s, p.get("id"));
            if (t == null) return notFound(s);
            if (myRetweet(s, t, me) != null) return s.error(403, 327, "You have already retweeted this Tweet.");
            return s.json(s.tweetJson(s.tweets.get(TimelineApi.retweet(s, me.id, t.id)), me, true));
        });
        s.api.put("POST /1.1/statuses/unretweet/:id.json", (me, p) -> {
            TwitterStubServer.Tweet t = original(s, p.get("id"));
            if (t == null) return notFound(s);
            TwitterStubServer.Tweet r = myRetweet(s, t, me);
            if (r != null) s.tweets.remove(r.id);
            return s.json(s.tweetJson(t, me, true));
        });
        s.api.put("POST /1.1/favorites/create.json", (me, p) -> {
            TwitterStubServer.Tweet t = tweet(s, p.get("id"));
            if (t == null) return notFound(s);
            if (!me.favorites.add(t.id)) return s.error(403, 139, "You have already favorited this status.");
            return s.json(s.tweetJson(t, me, true));
        });
        s.api.put("POST /1.1/favorites/destroy.json", (me, p) -> {
            TwitterStubServer.Tweet t = tweet(s, p.get("id"));
            if (t == null || !me.favorites.remove(t.id)) return notFound(s);
            return s.json(s.tweetJson(t, me, true));
        });
        s.api.put("POST /1.1/statuses/destroy/:id.json", (me, p) -> {
            TwitterStubServer.Tweet t = tweet(s, p.get("id"));
            if (t == null) return notFound(s);
            if (t.userId != me.id) return s.error(403, 183, "You may not delete another user's status.");
            Map<String, Object> j = s.tweetJson(t, me, true);
            s.tweets.remove(t.id);
            s.tweets.values().removeIf(r -> r.retweetOf == t.id);
            return s.json(j);
        });
    }

    /** Adds current_user_retweet to a tweet's JSON when the viewer has retweeted it (called by tweetJson). */
    static void extend(TwitterStubServer s, TwitterStubServer.Tweet t, TwitterStubServer.User viewer, Map<String, Object> j) {
        TwitterStubServer.Tweet r = myRetweet(s, t.retweetOf >= 0 ? s.tweets.get(t.retweetOf) : t, viewer);
        if (r != null) j.put("current_user_retweet", TwitterStubServer.obj("id", r.id, "id_str", String.valueOf(r.id)));
    }

    private static TwitterStubServer.Tweet tweet(TwitterStubServer s, String id) {
        return id == null ? null : s.tweets.get(Long.parseLong(id));
    }

    private static TwitterStubServer.Tweet original(TwitterStubServer s, String id) {
        TwitterStubServer.Tweet t = tweet(s, id);
        return t != null && t.retweetOf >= 0 ? s.tweets.get(t.retweetOf) : t;
    }

    private static TwitterStubServer.Tweet myRetweet(TwitterStubServer s, TwitterStubServer.Tweet t, TwitterStubServer.User me) {
        for (TwitterStubServer.Tweet r : s.tweets.values()) if (r.retweetOf == t.id && r.userId == me.id) return r;
        return null;
    }

    private static TwitterStubServer.Reply notFound(TwitterStubServer s) {
        return s.error(404, 144, "No status found with that ID.");
    }
}
