/*
 * PostApi - the stand-in's image uploads, in place of upload.twitter.com's media/upload (as twitter4j
 * 4.0.7 sends it: multipart "media" to its upload base URL) and img.ly's api/2/upload (as
 * twitter4j-media-support sends it: multipart "media" and "message", OAuth Echo in the
 * X-Verify-Credentials-Authorization header; it reaches the stand-in when twitter4j's proxy setting,
 * twitter4j.http.proxyHost / proxyPort, names the stand-in, as img.ly's URL is plain http). The bytes
 * are kept per media id (uploads()); statuses/update takes the ids in media_ids.
 */
package net.galnorio.janetter.stub;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class PostApi {
    private PostApi() {}

    static void register(TwitterStubServer s) {
        s.api.put("POST /1.1/media/upload.json", (me, p) -> {
            byte[] media = part(p.get("multipart"), "media");
            if (media == null || media.length == 0) return s.error(400, 38, "media parameter is missing.");
            long id = keep(s, media);
            return s.json(TwitterStubServer.obj("media_id", id, "media_id_string", String.valueOf(id), "size", media.length,
                    "expires_after_secs", 86400, "image", TwitterStubServer.obj("image_type", "image/jpeg", "w", 0, "h", 0)));
        });
        s.api.put("POST /api/2/upload.json", (me, p) -> {
            byte[] media = part(p.get("multipart"), "media");
            if (media == null || media.length == 0) return s.error(400, 38, "media parameter is missing.");
            long id = keep(s, media);
            return s.json(TwitterStubServer.obj("id", String.valueOf(id), "url", s.baseUrl() + "media/" + id + ".png"));
        });
    }

    /** Keeps an upload's bytes under a new media id (from the tweets' id sequence, as Twitter's ids are). */
    static long keep(TwitterStubServer s, byte[] media) {
        long id = s.nextTweetId++;
        s.uploads.put(id, media);
        return id;
    }

    /** The content of the named part of a multipart/form-data body (read as ISO-8859-1), or null. */
    static byte[] part(String body, String name) {
        if (body == null || !body.startsWith("--")) return null;
        String boundary = "\r\n" + body.substring(0, body.indexOf("\r\n"));
        Map<String, String> parts = new HashMap<>();
        for (String part : ("\r\n" + body).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && m.find() && m.start() < head) parts.put(m.group(1), part.substring(head + 4));
        }
        String value = parts.get(name);
        return value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1);
    }
}
