/*
 * ProfileApi - the Twitter stand-in's relationship and list endpoints (part of TwitterStubServer, the
 * stand-in for api.twitter.com used by tests and the start command): friendships show / destroy /
 * update, friends and followers ids (cursored), users lookup, blocks create / destroy, report spam,
 * lists show / create / update / destroy, list members and subscribers (page, add, remove) and list
 * memberships, with the paths and parameters twitter4j 4.0.7 sends and the JSON it parses.
 * Blocks, retweet and device settings are kept on the stand-in's User (blocked, noRetweets, notified).
 * Tests read the outcome through the public static queries at the end.
 */
package net.galnorio.janetter.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ProfileApi {
    private ProfileApi() {}

    static void register(TwitterStubServer s) {
        s.api.put("GET /1.1/friendships/show.json", (me, p) -> {
            TwitterStubServer.User a = p.containsKey("source_id") ? s.users.get(Long.parseLong(p.get("source_id")))
                    : s.byScreenName(p.getOrDefault("source_screen_name", ""));
            TwitterStubServer.User b = p.containsKey("target_id") ? s.users.get(Long.parseLong(p.get("target_id")))
                    : s.byScreenName(p.getOrDefault("target_screen_name", ""));
            if (a == null || b == null) return s.error(404, 163, "Could not determine source user.");
            return s.json(relationship(a, b));
        });
        s.api.put("POST /1.1/friendships/destroy.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, null);
            if (u == null) return noUser(s);
            me.friends.remove(u.id);
            return s.json(s.userJson(u, me, true));
        });
        s.api.put("POST /1.1/friendships/update.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, null);
            if (u == null) return noUser(s);
            if ("true".equals(p.get("retweets"))) me.noRetweets.remove(u.id);
            else if (p.containsKey("retweets")) me.noRetweets.add(u.id);
            if ("true".equals(p.get("device"))) me.notified.add(u.id);
            else if (p.containsKey("device")) me.notified.remove(u.id);
            return s.json(relationship(me, u));
        });
        s.api.put("GET /1.1/friends/ids.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, me);
            if (u == null) return noUser(s);
            List<Long> ids = new ArrayList<>(u.friends);
            Collections.reverse(ids);
            return s.json(page("ids", ids, p, 5000));
        });
        s.api.put("GET /1.1/followers/ids.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, me);
            if (u == null) return noUser(s);
            List<Long> ids = new ArrayList<>();
            for (TwitterStubServer.User o : s.users.values()) if (o.friends.contains(u.id)) ids.add(0, o.id);
            return s.json(page("ids", ids, p, 5000));
        });
        s.api.put("GET /1.1/users/lookup.json", (me, p) -> {
            List<Object> out = new ArrayList<>();
            // Any number of ids and names is looked up here, where Twitter accepts at most 100 per
            // request. Unknown ones are skipped, and 404 comes only when none match.
            for (String id : p.getOrDefault("user_id", "").split(",")) {
                TwitterStubServer.User u = id.isEmpty() ? null : s.users.get(Long.parseLong(id));
                if (u != null) out.add(s.userJson(u, me, true));
            }
            for (String name : p.getOrDefault("screen_name", "").split(",")) {
                TwitterStubServer.User u = name.isEmpty() ? null : s.byScreenName(name);
                if (u != null) out.add(s.userJson(u, me, true));
            }
            return out.isEmpty() ? s.error(404, 17, "No user matches for specified terms.") : s.json(out);
        });
        s.api.put("POST /1.1/blocks/create.json", (me, p) -> block(s, me, p));
        s.api.put("POST /1.1/users/report_spam.json", (me, p) -> block(s, me, p));
        s.api.put("POST /1.1/blocks/destroy.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, null);
            if (u == null) return noUser(s);
            me.blocked.remove(u.id);
            return s.json(s.userJson(u, me, true));
        });

        s.api.put("GET /1.1/lists/show.json", (me, p) -> {
            TwitterStubServer.UserList l = list(s, p);
            return l == null ? notFound(s) : s.json(s.listJson(l, me));
        });
        s.api.put("POST /1.1/lists/create.json", (me, p) -> {
            String name = p.getOrDefault("name", "").trim();
            // No length limit is checked here, while Twitter refuses list names longer than 25
            // characters.
            if (name.isEmpty()) return s.error(403, 3, "Invalid value for parameter: name.");
            TwitterStubServer.UserList l = s.lists.get(s.createList(me.id, name));
            l.mode = "private".equals(p.get("mode")) ? "private" : "public";
            l.description = p.getOrDefault("description", "");
            return s.json(s.listJson(l, me));
        });
        s.api.put("POST /1.1/lists/update.json", (me, p) -> owned(s, me, p, l -> {
            if (p.containsKey("name") && !p.get("name").trim().isEmpty()) l.name = p.get("name").trim();
            if (p.containsKey("mode")) l.mode = "private".equals(p.get("mode")) ? "private" : "public";
            if (p.containsKey("description")) l.description = p.get("description");
            return s.json(s.listJson(l, me));
        }));
        s.api.put("POST /1.1/lists/destroy.json", (me, p) -> owned(s, me, p, l -> {
            s.lists.remove(l.id);
            return s.json(s.listJson(l, me));
        }));
        s.api.put("GET /1.1/lists/members.json", (me, p) -> users(s, me, p, l -> l.members));
        s.api.put("GET /1.1/lists/subscribers.json", (me, p) -> users(s, me, p, l -> l.subscribers));
        s.api.put("POST /1.1/lists/members/create.json", (me, p) -> owned(s, me, p, l -> {
            TwitterStubServer.User u = s.findUser(p, null);
            if (u == null) return noUser(s);
            l.members.add(u.id);
            return s.json(s.listJson(l, me));
        }));
        s.api.put("POST /1.1/lists/members/destroy.json", (me, p) -> owned(s, me, p, l -> {
            TwitterStubServer.User u = s.findUser(p, null);
            if (u == null) return noUser(s);
            l.members.remove(u.id);
            return s.json(s.listJson(l, me));
        }));
        s.api.put("POST /1.1/lists/subscribers/create.json", (me, p) -> {
            TwitterStubServer.UserList l = list(s, p);
            if (l == null) return notFound(s);
            l.subscribers.add(me.id);
            return s.json(s.listJson(l, me));
        });
        s.api.put("POST /1.1/lists/subscribers/destroy.json", (me, p) -> {
            TwitterStubServer.UserList l = list(s, p);
            if (l == null) return notFound(s);
            l.subscribers.remove(me.id);
            return s.json(s.listJson(l, me));
        });
        s.api.put("GET /1.1/lists/memberships.json", (me, p) -> {
            TwitterStubServer.User u = s.findUser(p, me);
            if (u == null) return noUser(s);
            boolean owned = Boolean.parseBoolean(p.get("filter_to_owned_lists"));
            List<Object> out = new ArrayList<>();
            for (TwitterStubServer.UserList l : s.lists.values()) {
                if (l.members.contains(u.id) && (!owned || l.ownerId == me.id)) out.add(s.listJson(l, me));
            }
            return s.json(page("lists", out, p, 20));
        });
    }

    /** Blocking ends the follow both ways (report_spam blocks as well). */
    private static TwitterStubServer.Reply block(TwitterStubServer s, TwitterStubServer.User me, Map<String, String> p) {
        TwitterStubServer.User u = s.findUser(p, null);
        if (u == null) return noUser(s);
        me.blocked.add(u.id);
        me.friends.remove(u.id);
        u.friends.remove(me.id);
        return s.json(s.userJson(u, me, true));
    }

    /**
     * Here muting, all_replies and marked_spam are always false and no follow request is ever
     * pending, whereas Twitter reports each from the real state. can_dm is simply whether the
     * target follows the source.
     */
    private static Map<String, Object> relationship(TwitterStubServer.User a, TwitterStubServer.User b) {
        boolean following = a.friends.contains(b.id), followedBy = b.friends.contains(a.id);
        return TwitterStubServer.obj("relationship", TwitterStubServer.obj(
                "source", TwitterStubServer.obj("id", a.id, "id_str", String.valueOf(a.id), "screen_name", a.screenName,
                        "following", following, "followed_by", followedBy, "blocking", a.blocked.contains(b.id),
                        "blocked_by", b.blocked.contains(a.id), "muting", false, "can_dm", followedBy,
                        "notifications_enabled", following && a.notified.contains(b.id),
                        "want_retweets", following && !a.noRetweets.contains(b.id), "all_replies", false,
                        "marked_spam", false, "following_requested", false, "following_received", false),
                "target", TwitterStubServer.obj("id", b.id, "id_str", String.valueOf(b.id), "screen_name", b.screenName,
                        "following", followedBy, "followed_by", following,
                        "following_requested", false, "following_received", false)));
    }

    /** A cursored page: the cursor is the offset of the page's first item (-1 for the first page); a
     *  previous cursor is only marked (negative), as twitter4j reads it for hasPrevious alone. */
    private static Map<String, Object> page(String key, List<?> items, Map<String, String> p, int defaultCount) {
        // Cursors here are item offsets, unlike Twitter's opaque cursors, and the negative
        // previous cursor cannot page back. Sent again, it is clamped to 0 and yields the first
        // page: from 40 with count 20 gives previous_cursor -40, which returns items 0 to 19.
        int from = (int) Math.max(0, Long.parseLong(p.getOrDefault("cursor", "-1")));
        // count is taken as sent, with no upper bound, while Twitter caps friends and followers
        // ids at 5000 per page.
        int count = Integer.parseInt(p.getOrDefault("count", String.valueOf(defaultCount)));
        int to = Math.min(items.size(), from + count);
        long next = to < items.size() ? to : 0, previous = from > 0 ? -from : 0;
        return TwitterStubServer.obj(key, new ArrayList<>(items.subList(Math.min(from, to), to)),
                "next_cursor", next, "next_cursor_str", String.valueOf(next),
                "previous_cursor", previous, "previous_cursor_str", String.valueOf(previous));
    }

    private static TwitterStubServer.Reply users(TwitterStubServer s, TwitterStubServer.User me, Map<String, String> p,
                                                 Function<TwitterStubServer.UserList, Collection<Long>> of) {
        TwitterStubServer.UserList l = list(s, p);
        if (l == null) return notFound(s);
        List<Object> out = new ArrayList<>();
        for (long id : of.apply(l)) out.add(s.userJson(s.users.get(id), me, !"true".equals(p.get("skip_status"))));
        return s.json(page("users", out, p, 20));
    }

    /**
     * Lists are found only by list_id here, so a request naming a list by slug and owner, which
     * Twitter accepts, gets 404. Another user's private list is found and returned as well, where
     * Twitter hides it.
     */
    private static TwitterStubServer.UserList list(TwitterStubServer s, Map<String, String> p) {
        return p.containsKey("list_id") ? s.lists.get(Long.parseLong(p.get("list_id"))) : null;
    }

    private static TwitterStubServer.Reply owned(TwitterStubServer s, TwitterStubServer.User me, Map<String, String> p,
                                                 Function<TwitterStubServer.UserList, TwitterStubServer.Reply> change) {
        TwitterStubServer.UserList l = list(s, p);
        if (l == null) return notFound(s);
        if (l.ownerId != me.id) return s.error(403, 220, "Your credentials do not allow access to this resource.");
        return change.apply(l);
    }

    private static TwitterStubServer.Reply noUser(TwitterStubServer s) { return s.error(404, 50, "User not found."); }

    private static TwitterStubServer.Reply notFound(TwitterStubServer s) { return s.error(404, 34, "Sorry, that page does not exist."); }

    // ---- queries for tests ----

    public static boolean isBlocking(TwitterStubServer s, long userId, long targetId) {
        synchronized (s) { return s.users.get(userId).blocked.contains(targetId); }
    }

    public static boolean wantsRetweets(TwitterStubServer s, long userId, long targetId) {
        synchronized (s) { return !s.users.get(userId).noRetweets.contains(targetId); }
    }

    /** The list's name, or null when there is no such list. */
    public static String listName(TwitterStubServer s, long listId) {
        synchronized (s) { return s.lists.containsKey(listId) ? s.lists.get(listId).name : null; }
    }

    public static List<Long> listMembers(TwitterStubServer s, long listId) {
        synchronized (s) { return new ArrayList<>(s.lists.get(listId).members); }
    }

    public static List<Long> listSubscribers(TwitterStubServer s, long listId) {
        synchronized (s) { return new ArrayList<>(s.lists.get(listId).subscribers); }
    }
}
