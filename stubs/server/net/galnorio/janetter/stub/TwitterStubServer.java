/*
 * TwitterStubServer - a small stand-in for the Twitter REST API v1.1, used by this project's tests
 * and by its start command in place of api.twitter.com. The app is pointed at it through the system
 * properties "janetter.api.base" (its base URL, see baseUrl()) and "janetter.api.consumer"
 * ("key:secret", see consumerSetting()), both read in api/twitter/TwitterProvider.
 *
 * It runs on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port, keeps users,
 * follows, tweets (increasing ids; hashtags, mentions and urls computed from the text with
 * twitter-text), lists and saved searches in memory, and answers in the JSON twitter4j 4.0.7 parses.
 * OAuth 1.0a is played through (request_token -> authorize -> access_token). Signatures are NOT
 * verified: a request is accepted when its oauth_consumer_key is the stand-in's consumer key and its
 * oauth_token is a token the stand-in issued (the access token names the user of the call). The
 * authorize step signs in the stand-in's current user (the first one created, or setCurrentUser)
 * without a login page. It also answers the app's two other hosts: /cnt/<type> (key type) and
 * /android.php (ad type). Unknown paths get Twitter's 404 error JSON (code 34).
 *
 * Tests create data with createUser/createTweet/follow/createList/createSavedSearch (a tweet's medium may
 * be a photo, a video or an animated GIF); the start command runs main(), which loads
 * stubs/server/stub-data.json and prints the base URL.
 */
package net.galnorio.janetter.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.twitter.twittertext.Extractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TwitterStubServer {

    static final class User {
        long id; String screenName, name, description = "", location = "", url, lang = "en";
        long createdAt = System.currentTimeMillis(); boolean isProtected, geoEnabled;
        int woeid = 1; String trendName = "Worldwide";
        final Set<Long> friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), noRetweets = new LinkedHashSet<>(), notified = new LinkedHashSet<>();
        final Set<Long> favorites = new LinkedHashSet<>();
    }
    static final class Tweet { long id, userId, inReplyToId = -1, createdAt, retweetOf = -1, quoteOf = -1; String text, source = "web", mediaType = "photo"; final List<Long> media = new ArrayList<>(); double[] coordinates; }
    static final class UserList {
        long id, ownerId, createdAt = System.currentTimeMillis(); String name, description = "", mode = "public";
        final Set<Long> members = new LinkedHashSet<>(), subscribers = new LinkedHashSet<>();
    }
    static final class SavedSearch { long id, ownerId, createdAt = System.currentTimeMillis(); String query; }
    static final class Token { String token, secret, callback, verifier; long userId = -1; boolean access; }
    static final class Reply {
        final int status; final String type; final byte[] body; String location;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Extractor extractor = new Extractor();
    private final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final TreeMap<Long, Tweet> tweets = new TreeMap<>();
    final Map<Long, UserList> lists = new LinkedHashMap<>();
    final Map<Long, SavedSearch> searches = new LinkedHashMap<>();
    /** Uploaded media bytes by media id (PostApi). */
    final Map<Long, byte[]> uploads = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** "METHOD /path" -> handler(authenticated user, parameters); later endpoints are added here. */
    final Map<String, BiFunction<User, Map<String, String>, Reply>> api = new HashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    long nextUserId = 1000, nextTweetId = 1000000, nextListId = 5000, nextSearchId = 7000;
    private long currentUserId = -1;
    private String consumerKey = "stub-consumer-key", consumerSecret = "stub-consumer-secret";
    private int keyType = 1, adType = 0;
    private boolean extendedMode;
    private HttpServer server;
    private ExecutorService executor;

    public TwitterStubServer() {
        // Optional flags such as skip_status, include_entities and include_email are ignored. The
        // user always comes with their latest tweet and never with an email, whereas Twitter
        // honours these flags.
        api.put("GET /1.1/account/verify_credentials.json", (me, p) -> json(userJson(me, me, true)));
        api.put("GET /1.1/users/show.json", (me, p) -> {
            User u = findUser(p, null);
            return u == null ? error(404, 50, "User not found.") : json(userJson(u, me, true));
        });
        api.put("GET /1.1/account/settings.json", (me, p) -> json(settingsJson(me)));
        api.put("GET /1.1/help/configuration.json", (me, p) -> json(configurationJson()));
        // The target is added to friends straight away, even when it is protected. Twitter would
        // instead leave a pending follow request for a protected account. The follow (device
        // notification) parameter is ignored.
        api.put("POST /1.1/friendships/create.json", (me, p) -> {
            User u = findUser(p, null);
            if (u == null) return error(404, 108, "Cannot find specified user.");
            if (u == me) return error(403, 158, "You can't follow yourself.");
            me.friends.add(u.id);
            return json(userJson(u, me, true));
        });
        api.put("GET /1.1/lists/list.json", (me, p) -> {
            User u = findUser(p, me);
            if (u == null) return error(404, 34, "Sorry, that page does not exist.");
            List<Object> out = new ArrayList<>();
            for (UserList l : lists.values()) if (l.ownerId == u.id) out.add(listJson(l, me));
            for (UserList l : lists.values()) if (l.ownerId != u.id && l.subscribers.contains(u.id)) out.add(listJson(l, me));
            return json(out);
        });
        api.put("GET /1.1/saved_searches/list.json", (me, p) -> {
            List<Object> out = new ArrayList<>();
            for (SavedSearch s : searches.values()) if (s.ownerId == me.id) out.add(savedSearchJson(s));
            return json(out);
        });
        MessageApi.register(this);
        ProfileApi.register(this);
        TimelineApi.register(this);
        SearchApi.register(this);
        ActionApi.register(this);
        TweetMarkerStub.register(this);
        PostApi.register(this);
    }

    // ---- lifecycle ----

    public synchronized TwitterStubServer start() throws IOException { return start(0); }

    public synchronized TwitterStubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** e.g. http://127.0.0.1:PORT/ (with the trailing slash). */
    public synchronized String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    /** The consumer pair the stand-in accepts, as "key:secret" (the janetter.api.consumer value). */
    public synchronized String consumerSetting() { return consumerKey + ":" + consumerSecret; }

    /** Sets janetter.api.base and janetter.api.consumer to this running stand-in. */
    public void exportSettings() {
        System.setProperty("janetter.api.base", baseUrl());
        System.setProperty("janetter.api.consumer", consumerSetting());
    }

    // ---- data, for tests and the loader ----

    public synchronized void setConsumer(String key, String secret) { consumerKey = key; consumerSecret = secret; }
    public synchronized void setKeyType(int keyType) { this.keyType = keyType; }
    public synchronized void setAdType(int adType) { this.adType = adType; }
    public synchronized void setCurrentUser(long userId) { currentUserId = userId; }
    public synchronized void setGeoEnabled(long userId, boolean on) { users.get(userId).geoEnabled = on; }

    public synchronized long createUser(String screenName, String name) { return createUser(nextUserId++, screenName, name); }

    public synchronized long createUser(long id, String screenName, String name) {
        User u = new User();
        u.id = id; u.screenName = screenName; u.name = name;
        users.put(id, u);
        nextUserId = Math.max(nextUserId, id + 1);
        if (currentUserId < 0) currentUserId = id;
        return id;
    }

    public synchronized long userId(String screenName) {
        User u = byScreenName(screenName);
        return u == null ? -1 : u.id;
    }

    public synchronized long createTweet(long userId, String text) { return createTweet(userId, text, -1); }

    public synchronized long createTweet(long userId, String text, long inReplyToStatusId) { return createTweet(userId, text, inReplyToStatusId, null); }

    /** A tweet posted from the client named by source (the API's HTML anchor, or plain), "web" when null. */
    public synchronized long createTweet(long userId, String text, long inReplyToStatusId, String source) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        Tweet t = new Tweet();
        t.id = nextTweetId++; t.userId = userId; t.text = text; t.inReplyToId = inReplyToStatusId;
        t.createdAt = System.currentTimeMillis();
        if (source != null) t.source = source;
        tweets.put(t.id, t);
        return t.id;
    }

    /** A tweet with one medium of mediaType ("photo", "video" or "animated_gif"), as a posted one would have. */
    public synchronized long createTweet(long userId, String text, String mediaType) {
        long id = createTweet(userId, text);
        TimelineApi.attach(tweets.get(id), mediaType, nextTweetId++);
        return id;
    }

    public synchronized void follow(long userId, long targetId) { users.get(userId).friends.add(targetId); }
    public synchronized boolean isFollowing(long userId, long targetId) { return users.get(userId).friends.contains(targetId); }

    public synchronized long createList(long ownerId, String name, long... memberIds) {
        UserList l = new UserList();
        l.id = nextListId++; l.ownerId = ownerId; l.name = name;
        for (long m : memberIds) l.members.add(m);
        lists.put(l.id, l);
        return l.id;
    }

    public synchronized long createSavedSearch(long ownerId, String query) {
        SavedSearch s = new SavedSearch();
        s.id = nextSearchId++; s.ownerId = ownerId; s.query = query;
        searches.put(s.id, s);
        return s.id;
    }

    /** Issues an access token for a user, as a completed sign-in would; returns {token, secret}. */
    public synchronized String[] issueAccessToken(long userId) {
        Token t = newToken(userId + "-");
        t.userId = userId; t.access = true;
        return new String[] {t.token, t.secret};
    }

    /** The requests received so far, as "METHOD /path". */
    public synchronized List<String> requests() { return new ArrayList<>(requestLog); }

    /**
     * Loads a data file: {"users":[{"id"?,"screen_name","name","description"?,"location"?,"url"?}],
     * "current_user":"name", "follows":[["who","whom"]],
     * "tweets":[{"user","text","source"?,"media"?: "photo" | "video" | "animated_gif"}],
     * "lists":[{"owner","name","description"?,"members":[..]}], "saved_searches":[{"owner","query"}]}.
     */
    public synchronized void load(Reader reader) {
        JsonObject d = JsonParser.parseReader(reader).getAsJsonObject();
        for (JsonElement e : array(d, "users")) {
            JsonObject o = e.getAsJsonObject();
            long id = o.has("id") ? createUser(o.get("id").getAsLong(), str(o, "screen_name"), str(o, "name"))
                    : createUser(str(o, "screen_name"), str(o, "name"));
            User u = users.get(id);
            if (o.has("description")) u.description = str(o, "description");
            if (o.has("location")) u.location = str(o, "location");
            if (o.has("url")) u.url = str(o, "url");
        }
        if (d.has("current_user")) currentUserId = userId(str(d, "current_user"));
        for (JsonElement e : array(d, "follows")) {
            JsonArray pair = e.getAsJsonArray();
            follow(userId(pair.get(0).getAsString()), userId(pair.get(1).getAsString()));
        }
        for (JsonElement e : array(d, "tweets")) {
            JsonObject o = e.getAsJsonObject();
            long id = createTweet(userId(str(o, "user")), str(o, "text"), -1, o.has("source") ? str(o, "source") : null);
            if (o.has("media")) TimelineApi.attach(tweets.get(id), str(o, "media"), nextTweetId++);
        }
        for (JsonElement e : array(d, "lists")) {
            JsonObject o = e.getAsJsonObject();
            UserList l = lists.get(createList(userId(str(o, "owner")), str(o, "name")));
            if (o.has("description")) l.description = str(o, "description");
            for (JsonElement m : array(o, "members")) l.members.add(userId(m.getAsString()));
        }
        for (JsonElement e : array(d, "saved_searches")) createSavedSearch(userId(str(e.getAsJsonObject(), "owner")), str(e.getAsJsonObject(), "query"));
    }

    /** Standalone: java ... TwitterStubServer [data-file [port]]; prints the base URL, then the consumer setting. */
    public static void main(String[] args) throws IOException {
        TwitterStubServer stub = new TwitterStubServer();
        try (Reader r = Files.newBufferedReader(Paths.get(args.length > 0 ? args[0] : "stubs/server/stub-data.json"))) {
            stub.load(r);
        }
        stub.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(stub.baseUrl());
        System.out.println(stub.consumerSetting());
        System.out.flush();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseAuthorization(ex.getRequestHeaders().getFirst("Authorization"), p);
            parseAuthorization(ex.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization"), p);
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), p);
            else if (type != null && type.startsWith("application/json")) p.put("body", new String(body, StandardCharsets.UTF_8));
            else if (type != null && type.startsWith("multipart/form-data")) p.put("multipart", new String(body, StandardCharsets.ISO_8859_1));
            if (path.startsWith("/v2/")) TweetMarkerStub.readEcho(ex.getRequestHeaders(), body, p);
            Reply r;
            synchronized (this) {
                requestLog.add(method + " " + path);
                extendedMode = "extended".equals(p.get("tweet_mode"));
                r = route(method, path, p);
            }
            if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> p) {
        if (path.startsWith("/cnt/")) return text(200, "text/plain", String.valueOf(keyType));
        if (path.equals("/android.php")) return text(200, "text/plain", String.valueOf(adType));
        Matcher img = Pattern.compile("/profile_images/(\\d+)/[^/]+\\.png").matcher(path);
        // Any GET for a known user's id gets a generated two-colour checker PNG, unlike Twitter,
        // which serves the image the user uploaded. Only the size suffix in the file name matters
        // here.
        if (method.equals("GET") && img.matches() && users.containsKey(Long.parseLong(img.group(1)))) return png(path);
        Reply media = TimelineApi.mediaFile(this, method, path);
        if (media != null) return media;
        switch (method + " " + path) {
            case "POST /oauth/request_token": return requestToken(p);
            case "GET /oauth/authorize": case "GET /oauth/authenticate": return authorize(p);
            case "POST /oauth/access_token": return accessToken(p);
            default:
        }
        BiFunction<User, Map<String, String>, Reply> handler = api.get(method + " " + path);
        Matcher id = Pattern.compile("(.*/)(\\d+)(\\.json)").matcher(path);
        if (handler == null && id.matches() && (handler = api.get(method + " " + id.group(1) + ":id" + id.group(3))) != null) p.put("id", id.group(2));
        if (handler == null) return error(404, 34, "Sorry, that page does not exist.");
        if (path.startsWith("/v2/") && !p.containsKey("oauth_token")) return handler.apply(null, p);
        // Only the consumer key and the issued token are compared. Twitter also rejects requests
        // whose oauth_timestamp is stale or whose oauth_nonce was already used; neither is looked
        // at here.
        if (!consumerKey.equals(p.get("oauth_consumer_key"))) return error(401, 32, "Could not authenticate you.");
        Token t = tokens.get(p.get("oauth_token"));
        if (t == null || !t.access || !users.containsKey(t.userId)) return error(401, 89, "Invalid or expired token.");
        return handler.apply(users.get(t.userId), p);
    }

    private Reply requestToken(Map<String, String> p) {
        if (!consumerKey.equals(p.get("oauth_consumer_key"))) return error(401, 32, "Could not authenticate you.");
        Token t = newToken("");
        t.callback = p.getOrDefault("oauth_callback", "oob");
        return text(200, "text/html; charset=utf-8", "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
    }

    private Reply authorize(Map<String, String> p) {
        Token t = tokens.get(p.get("oauth_token"));
        // A request token can be authorized again until it is exchanged, and it never expires
        // here. Twitter request tokens are single-use and time-limited.
        if (t == null || t.access) return text(403, "text/html; charset=utf-8", "<html><body>This page is no longer valid.</body></html>");
        if (!users.containsKey(currentUserId)) return text(403, "text/html; charset=utf-8", "<html><body>No user is signed in.</body></html>");
        t.userId = currentUserId;
        t.verifier = randomString(32);
        if ("oob".equals(t.callback)) return text(200, "text/html; charset=utf-8", "<html><body><code>" + t.verifier + "</code></body></html>");
        Reply r = text(302, "text/html; charset=utf-8", "");
        r.location = t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token=" + enc(t.token) + "&oauth_verifier=" + enc(t.verifier);
        return r;
    }

    private Reply accessToken(Map<String, String> p) {
        if (!consumerKey.equals(p.get("oauth_consumer_key"))) return error(401, 32, "Could not authenticate you.");
        Token rt = tokens.get(p.get("oauth_token"));
        if (rt == null || rt.access || rt.verifier == null || !rt.verifier.equals(p.get("oauth_verifier"))) {
            return error(401, 89, "Invalid or expired token.");
        }
        tokens.remove(rt.token);
        String[] at = issueAccessToken(rt.userId);
        return text(200, "text/html; charset=utf-8", "oauth_token=" + at[0] + "&oauth_token_secret=" + at[1]
                + "&user_id=" + rt.userId + "&screen_name=" + enc(users.get(rt.userId).screenName));
    }

    // ---- JSON in twitter4j's shape ----

    Map<String, Object> userJson(User u, User viewer, boolean withStatus) {
        String image = baseUrl() + "profile_images/" + u.id + "/" + u.screenName + "_normal.png";
        int followers = 0, listed = 0, statuses = 0;
        for (User o : users.values()) if (o.friends.contains(u.id)) followers++;
        for (UserList l : lists.values()) if (l.members.contains(u.id)) listed++;
        Tweet latest = null;
        for (Tweet t : tweets.values()) if (t.userId == u.id) { statuses++; latest = t; }
        // Counts are recomputed from the held data on each call. The fields verified,
        // notifications, follow_request_sent, utc_offset, time_zone and the profile colours are
        // fixed values, whereas Twitter reports each account's actual state.
        Map<String, Object> j = obj("id", u.id, "id_str", String.valueOf(u.id), "name", u.name, "screen_name", u.screenName,
                "location", u.location, "description", u.description, "url", u.url,
                "entities", obj("url", obj("urls", u.url == null ? new ArrayList<>() : urlEntities(u.url)),
                        "description", obj("urls", urlEntities(u.description))),
                "protected", u.isProtected, "followers_count", followers, "friends_count", u.friends.size(),
                "listed_count", listed, "created_at", date(u.createdAt), "favourites_count", u.favorites.size(), "utc_offset", null,
                "time_zone", null, "geo_enabled", u.geoEnabled, "verified", false, "statuses_count", statuses,
                "lang", u.lang, "contributors_enabled", false, "is_translator", false,
                "profile_background_color", "C0DEED", "profile_background_image_url", null,
                "profile_background_image_url_https", null, "profile_background_tile", false,
                "profile_image_url", image, "profile_image_url_https", image, "profile_link_color", "1DA1F2",
                "profile_sidebar_border_color", "C0DEED", "profile_sidebar_fill_color", "DDEEF6",
                "profile_text_color", "333333", "profile_use_background_image", true, "default_profile", true,
                "default_profile_image", false, "following", viewer.friends.contains(u.id),
                "follow_request_sent", false, "notifications", false, "translator_type", "none");
        if (withStatus && latest != null) j.put("status", tweetJson(latest, viewer, false));
        return j;
    }

    Map<String, Object> tweetJson(Tweet t, User viewer, boolean withUser) {
        Tweet reply = tweets.get(t.inReplyToId);
        User replyUser = reply == null ? null : users.get(reply.userId);
        Map<String, Object> j = obj("created_at", date(t.createdAt), "id", t.id, "id_str", String.valueOf(t.id));
        if (extendedMode) {
            j.put("full_text", t.text);
            j.put("display_text_range", Arrays.asList(0, t.text.codePointCount(0, t.text.length())));
        } else {
            j.put("text", t.text);
        }
        // Truncated is always false and the whole text is returned even in compatibility mode.
        // Twitter cuts text longer than 140 characters there and sets truncated to true.
        j.putAll(obj("truncated", false, "entities", entitiesJson(t.text), "source", t.source,
                "in_reply_to_status_id", reply == null ? null : reply.id,
                "in_reply_to_status_id_str", reply == null ? null : String.valueOf(reply.id),
                "in_reply_to_user_id", replyUser == null ? null : replyUser.id,
                "in_reply_to_user_id_str", replyUser == null ? null : String.valueOf(replyUser.id),
                "in_reply_to_screen_name", replyUser == null ? null : replyUser.screenName));
        if (withUser) j.put("user", userJson(users.get(t.userId), viewer, false));
        // Zero counts and false flags are defaults that TimelineApi.extend overwrites. The lang
        // field is fixed at "und" and geo and place are always null, where Twitter gives a
        // detected language and any attached place.
        j.putAll(obj("geo", null, "coordinates", t.coordinates == null ? null : obj("type", "Point", "coordinates", Arrays.asList(t.coordinates[1], t.coordinates[0])), "place", null, "contributors", null, "is_quote_status", false,
                "retweet_count", 0, "favorite_count", 0, "favorited", false, "retweeted", false, "lang", "und"));
        TimelineApi.extend(this, t, viewer, j);
        ActionApi.extend(this, t, viewer, j);
        return j;
    }

    Map<String, Object> entitiesJson(String text) {
        List<Object> hashtags = new ArrayList<>(), mentions = new ArrayList<>();
        List<Extractor.Entity> found = extractor.extractHashtagsWithIndices(text);
        extractor.modifyIndicesFromUTF16ToUnicode(text, found);
        for (Extractor.Entity e : found) hashtags.add(obj("text", e.getValue(), "indices", indices(e)));
        found = extractor.extractMentionedScreennamesWithIndices(text);
        extractor.modifyIndicesFromUTF16ToUnicode(text, found);
        for (Extractor.Entity e : found) {
            User u = byScreenName(e.getValue());
            if (u != null) mentions.add(obj("screen_name", u.screenName, "name", u.name, "id", u.id,
                    "id_str", String.valueOf(u.id), "indices", indices(e)));
        }
        // The symbols list is always empty here, while Twitter fills it with cashtags found in the
        // text.
        return obj("hashtags", hashtags, "symbols", new ArrayList<>(), "user_mentions", mentions, "urls", urlEntities(text));
    }

    /**
     * Links are reported as written in the text, with expanded_url equal to url. Twitter instead
     * wraps each link in a t.co URL and expands it in expanded_url.
     */
    private List<Object> urlEntities(String text) {
        List<Object> urls = new ArrayList<>();
        List<Extractor.Entity> found = extractor.extractURLsWithIndices(text);
        extractor.modifyIndicesFromUTF16ToUnicode(text, found);
        for (Extractor.Entity e : found) {
            urls.add(obj("url", e.getValue(), "expanded_url", e.getValue(),
                    "display_url", e.getValue().replaceFirst("^https?://", ""), "indices", indices(e)));
        }
        return urls;
    }

    private Map<String, Object> settingsJson(User me) {
        // The time zone, sleep time and privacy flags are fixed values. Only the protected flag,
        // screen name, geo flag, language and trend location come from the user.
        return obj("time_zone", obj("name", "UTC", "utc_offset", 0, "tzinfo_name", "Etc/UTC"),
                "protected", me.isProtected, "screen_name", me.screenName, "always_use_https", true,
                "use_cookie_personalization", false,
                "sleep_time", obj("enabled", false, "end_time", null, "start_time", null),
                "geo_enabled", me.geoEnabled, "language", me.lang, "discoverable_by_email", false,
                "discoverable_by_mobile_phone", false, "display_sensitive_media", false,
                "allow_contributor_request", "all", "allow_dms_from", "following", "translator_type", "none",
                "trend_location", Arrays.asList(obj("name", me.trendName, "woeid", me.woeid,
                        "placeType", me.woeid == 1 ? obj("code", 19, "name", "Supername") : obj("code", 12, "name", "Country"),
                        "country", "", "countryCode", null, "parentid", me.woeid == 1 ? 0 : 1,
                        "url", "http://where.yahooapis.com/v1/place/" + me.woeid)));
    }

    /**
     * Every value is fixed and no request parameter affects the result.
     */
    private Map<String, Object> configurationJson() {
        return obj("characters_reserved_per_media", 23, "dm_text_character_limit", 10000, "max_media_per_upload", 1,
                "non_username_paths", Arrays.asList("about", "account", "help", "i", "lists", "login", "logout",
                        "search", "settings", "signup", "tos", "privacy"),
                "photo_size_limit", 3145728, "short_url_length", 23, "short_url_length_https", 23,
                "photo_sizes", obj("thumb", obj("h", 150, "w", 150, "resize", "crop"),
                        "small", obj("h", 680, "w", 680, "resize", "fit"),
                        "medium", obj("h", 1200, "w", 1200, "resize", "fit"),
                        "large", obj("h", 2048, "w", 2048, "resize", "fit")));
    }

    Map<String, Object> listJson(UserList l, User viewer) {
        User owner = users.get(l.ownerId);
        String slug = l.name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]+", "-");
        return obj("id", l.id, "id_str", String.valueOf(l.id), "name", l.name, "uri", "/" + owner.screenName + "/lists/" + slug,
                "subscriber_count", l.subscribers.size(), "member_count", l.members.size(), "mode", l.mode,
                "description", l.description, "slug", slug, "full_name", "@" + owner.screenName + "/" + slug,
                "created_at", date(l.createdAt), "following", l.subscribers.contains(viewer.id),
                "user", userJson(owner, viewer, false));
    }

    Map<String, Object> savedSearchJson(SavedSearch s) {
        return obj("id", s.id, "id_str", String.valueOf(s.id), "query", s.query, "name", s.query,
                "position", null, "created_at", date(s.createdAt));
    }

    // ---- helpers ----

    User findUser(Map<String, String> p, User fallback) {
        if (p.containsKey("user_id")) return users.get(Long.parseLong(p.get("user_id")));
        if (p.containsKey("screen_name")) return byScreenName(p.get("screen_name"));
        return fallback;
    }

    User byScreenName(String screenName) {
        for (User u : users.values()) if (u.screenName.equalsIgnoreCase(screenName)) return u;
        return null;
    }

    private Token newToken(String prefix) {
        Token t = new Token();
        t.token = prefix + randomString(32);
        t.secret = randomString(40);
        tokens.put(t.token, t);
        return t;
    }

    private String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    Reply png(String path) {
        // The size is chosen from the same name suffixes Twitter uses: _mini 24, _normal 48 and
        // _bigger 73 pixels, and 128 otherwise. The colour comes from the path's hash, so a given
        // path always gets the same picture.
        int size = path.contains("_bigger") ? 73 : path.contains("_mini") ? 24 : path.contains("_normal") ? 48 : 128;
        int color = 0x808080 ^ (path.hashCode() & 0x7f7f7f);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, (x < size / 2) == (y < size / 2) ? color : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    Reply json(Object body) { return text(200, "application/json;charset=utf-8", gson.toJson(body)); }

    /**
     * Every error carries exactly one entry in the errors array, whereas Twitter can list several.
     */
    Reply error(int status, int code, String message) {
        return text(status, "application/json;charset=utf-8", gson.toJson(obj("errors", Arrays.asList(obj("code", code, "message", message)))));
    }

    static Reply text(int status, String type, String body) { return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8)); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Integer> indices(Extractor.Entity e) { return Arrays.asList(e.getStart(), e.getEnd()); }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static void parseForm(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** OAuth key="percent-encoded value" pairs of the Authorization header (signature not checked). */
    private static void parseAuthorization(String header, Map<String, String> into) {
        if (header == null || !header.startsWith("OAuth ")) return;
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) into.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
    }

    private static JsonArray array(JsonObject o, String key) { return o.has(key) ? o.getAsJsonArray(key) : new JsonArray(); }

    private static String str(JsonObject o, String key) { return o.get(key).getAsString(); }
}
