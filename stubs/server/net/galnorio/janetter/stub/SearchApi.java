/*
 * SearchApi - the part of the Twitter REST API v1.1 stand-in (see TwitterStubServer) that the search panel,
 * trends and saved searches reach: trends/available and trends/place (trend areas are Worldwide plus the
 * users' trend locations; trends are the hashtags of the tweets held, counted, for an area the tweets of its
 * users), saved_searches/create and destroy/:id, users/search. Answers in the JSON twitter4j 4.0.7 parses.
 */
package net.galnorio.janetter.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class SearchApi {
    private SearchApi() {}

    static void register(TwitterStubServer s) {
        s.api.put("GET /1.1/trends/available.json", (me, p) -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, String> area : areas(s).entrySet()) out.add(locationJson(area.getKey(), area.getValue()));
            return s.json(out);
        });
        s.api.put("GET /1.1/trends/place.json", (me, p) -> {
            // The exclude parameter is ignored here, unlike Twitter, where exclude=hashtags leaves
            // hashtag trends out. In this stub every trend is a hashtag.
            int woeid = Integer.parseInt(p.getOrDefault("id", "-1"));
            String name = areas(s).get(woeid);
            if (name == null) return s.error(404, 34, "Sorry, that page does not exist.");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (TwitterStubServer.Tweet t : s.tweets.descendingMap().values()) {
                if (woeid != 1 && s.users.get(t.userId).woeid != woeid) continue;
                for (String tag : s.extractor.extractHashtags(t.text)) {
                    String key = null;
                    for (String k : counts.keySet()) if (k.equalsIgnoreCase("#" + tag)) key = k;
                    counts.merge(key == null ? "#" + tag : key, 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
            sorted.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> trends = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(50, sorted.size()))) {
                String query = TwitterStubServer.enc(e.getKey());
                trends.add(TwitterStubServer.obj("name", e.getKey(), "url", "http://twitter.com/search?q=" + query,
                        "promoted_content", null, "query", query, "tweet_volume", e.getValue()));
            }
            String now = isoDate(System.currentTimeMillis());
            return s.json(Arrays.asList(TwitterStubServer.obj("trends", trends, "as_of", now, "created_at", now,
                    "locations", Arrays.asList(TwitterStubServer.obj("name", name, "woeid", woeid)))));
        });
        s.api.put("POST /1.1/saved_searches/create.json", (me, p) -> {
            String query = p.get("query");
            if (query == null || query.trim().isEmpty()) return s.error(403, 0, "Missing required parameter: query.");
            for (TwitterStubServer.SavedSearch e : s.searches.values()) {
                if (e.ownerId == me.id && e.query.equals(query)) return s.json(s.savedSearchJson(e));
            }
            return s.json(s.savedSearchJson(s.searches.get(s.createSavedSearch(me.id, query))));
        });
        s.api.put("POST /1.1/saved_searches/destroy/:id.json", (me, p) -> {
            TwitterStubServer.SavedSearch e = s.searches.get(Long.parseLong(p.get("id")));
            if (e == null || e.ownerId != me.id) return s.error(404, 34, "Sorry, that page does not exist.");
            s.searches.remove(e.id);
            return s.json(s.savedSearchJson(e));
        });
        s.api.put("GET /1.1/users/search.json", (me, p) -> {
            String q = p.getOrDefault("q", "").toLowerCase(Locale.US).replaceFirst("^@", "");
            // Count is used as given, so one page can hold every match. Twitter's users/search
            // returns at most 20 users per page.
            int count = Integer.parseInt(p.getOrDefault("count", p.getOrDefault("per_page", "20")));
            int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            List<Object> out = new ArrayList<>();
            int skip = (page - 1) * count;
            for (TwitterStubServer.User u : s.users.values()) {
                if (q.isEmpty() || !(u.screenName.toLowerCase(Locale.US).contains(q) || u.name.toLowerCase(Locale.US).contains(q))) continue;
                if (skip-- > 0) continue;
                if (out.size() < count) out.add(s.userJson(u, me, true));
            }
            return s.json(out);
        });
    }

    /** Sets the trend location of a user (the area whose trends count that user's tweets). */
    public static void setTrendLocation(TwitterStubServer s, long userId, int woeid, String name) {
        synchronized (s) {
            s.users.get(userId).woeid = woeid;
            s.users.get(userId).trendName = name;
        }
    }

    /** woeid -> name: Worldwide first, then each trend location some user has. */
    private static Map<Integer, String> areas(TwitterStubServer s) {
        Map<Integer, String> areas = new LinkedHashMap<>();
        areas.put(1, "Worldwide");
        for (TwitterStubServer.User u : s.users.values()) areas.putIfAbsent(u.woeid, u.trendName);
        return areas;
    }

    private static Map<String, Object> locationJson(int woeid, String name) {
        return TwitterStubServer.obj("name", name, "placeType", woeid == 1 ? TwitterStubServer.obj("code", 19, "name", "Supername")
                        : TwitterStubServer.obj("code", 12, "name", "Country"),
                "url", "http://where.yahooapis.com/v1/place/" + woeid, "parentid", woeid == 1 ? 0 : 1,
                "country", "", "woeid", woeid, "countryCode", null);
    }

    private static String isoDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
