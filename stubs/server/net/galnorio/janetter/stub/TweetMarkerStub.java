/*
 * TweetMarkerStub - stands in for the TweetMarker API v2 (api.tweetmarker.net), which keeps each user's
 * last-read tweet id per collection ("timeline", "mentions", a list or search key). GET
 * /v2/lastread?api_key=&username=&collection= answers {"<collection>":{"id":..,"version":..}}; POST
 * /v2/lastread?api_key=&username= with a JSON body {"<collection>":{"id":..},..} stores each collection's id.
 * A POST proves its user through OAuth Echo: X-Auth-Service-Provider names Twitter's verify_credentials and
 * X-Verify-Credentials-Authorization carries the OAuth header signed for it, which TwitterStubServer checks
 * as it checks its own requests (signature not checked); the username must be that user's. A route of
 * TwitterStubServer (registered from its constructor), the host the app's setting points TweetMarker at.
 */
package net.galnorio.janetter.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class TweetMarkerStub {
    private static final String PROVIDER = "/1.1/account/verify_credentials.json";

    /** user name (lower case) -> collection -> {id, version} */
    private final Map<String, Map<String, long[]>> lastRead = new HashMap<>();
    private final TwitterStubServer s;

    private TweetMarkerStub(TwitterStubServer s) { this.s = s; }

    static void register(TwitterStubServer s) {
        TweetMarkerStub t = new TweetMarkerStub(s);
        s.api.put("GET /v2/lastread", t::get);
        s.api.put("POST /v2/lastread", t::post);
    }

    /**
     * A TweetMarker request: its OAuth Echo provider, and its body as JSON whatever its content type
     * (TwitterStubServer has read the Echo's OAuth header).
     */
    static void readEcho(Headers headers, byte[] body, Map<String, String> p) {
        p.put("X-Auth-Service-Provider", headers.getFirst("X-Auth-Service-Provider"));
        p.put("body", new String(body, StandardCharsets.UTF_8));
    }

    private TwitterStubServer.Reply get(TwitterStubServer.User me, Map<String, String> p) {
        String collection = p.get("collection");
        if (p.get("api_key") == null || p.get("username") == null || collection == null) return s.error(400, 0, "Missing parameter.");
        long[] entry = lastRead.getOrDefault(p.get("username").toLowerCase(Locale.ROOT), new HashMap<>()).get(collection);
        if (entry == null) return s.error(404, 0, "No last read position.");
        return s.json(TwitterStubServer.obj(collection, TwitterStubServer.obj("id", entry[0], "version", entry[1])));
    }

    private TwitterStubServer.Reply post(TwitterStubServer.User me, Map<String, String> p) {
        String provider = p.get("X-Auth-Service-Provider");
        if (me == null || provider == null || !provider.endsWith(PROVIDER)) return s.error(401, 0, "OAuth Echo required.");
        if (p.get("api_key") == null || !me.screenName.equalsIgnoreCase(p.get("username"))) return s.error(403, 0, "Not this user.");
        Map<String, long[]> mine = lastRead.computeIfAbsent(me.screenName.toLowerCase(Locale.ROOT), k -> new HashMap<>());
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("body")).getAsJsonObject().entrySet()) {
            long version = mine.containsKey(e.getKey()) ? mine.get(e.getKey())[1] + 1 : 1;
            mine.put(e.getKey(), new long[] {((JsonObject) e.getValue()).get("id").getAsLong(), version});
        }
        return s.json(TwitterStubServer.obj());
    }
}
