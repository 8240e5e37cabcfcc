/*
 * Turns a link found in text into a media item that carries thumbnail and preview addresses for
 * known photo and video hosting services. A parser wraps one URL. resolve hands it to
 * findMediaItem, which runs each service's matcher in a fixed order and returns the first non-null
 * result, or null when nothing fits. Each matcher tests the URL with a full match against a shared
 * static pattern. It takes a key or the whole URL from a capture group and builds the two derived
 * addresses through createImageItem or createYoutubeItem. The public static matchers can also be
 * called directly.
 */
package net.galnorio.janetter.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.model.ImageMediaItem;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.YoutubeMediaItem;

public class MediaUrlParser {
    private String resolvedUrl = null;
    private String url;

    /**
     * All patterns are used with matches(), so each must cover the whole input and a leading caret
     * adds nothing. Patterns that end in an optional slash and have no trailing .* reject a URL
     * that carries a query string or a further path segment.
     */
    private static final Pattern twitpicPattern = Pattern.compile("^https?://twitpic\\.com/([0-9a-zA-Z]+)/?");
    private static final Pattern yfrogPattern = Pattern.compile("^https?://yfrog\\.(com|us)/([0-9a-zA-Z]+)/?");
    private static final Pattern instagramPattern = Pattern.compile("https?://www\\.(instagr\\.am|instagram\\.com)/p/([-\\w]+)/?");
    private static final Pattern plixiPattern = Pattern.compile("http[s]*://(www\\.)?(plixi\\.com/p|lockerz\\.com/s|tweetphoto\\.com)/([0-9]+)$");
    private static final Pattern mobyPattern = Pattern.compile("https?://moby\\.to/([0-9a-zA-Z]+)");
    private static final Pattern movapicPattern = Pattern.compile("https?://movapic\\.com/pic/([0-9a-zA-Z]+)/?");
    private static final Pattern imglyPattern = Pattern.compile("https?://img\\.ly/([0-9a-zA-Z]+)/?");
    private static final Pattern owlyPattern = Pattern.compile("https?://ow\\.ly/i/([0-9a-zA-Z]+)/?");
    private static final Pattern twitgooPattern = Pattern.compile("https?://twitgoo\\.com/([0-9a-zA-Z]+)/?");
    private static final Pattern miilPattern = Pattern.compile("https?://miil\\.me/p/[0-9a-zA-Z]+");
    /**
     * The trailing .* lets extra query parameters follow the video id, while the greedy id group
     * stops at the first character outside letters, digits, underscore and hyphen. For example,
     * v=abc_-1 followed by &t=10 yields abc_-1 in group 3.
     */
    private static final Pattern youtubePattern = Pattern.compile("https?://(youtu\\.be/|(www\\.)?youtube\\.com/watch\\?v\\=)([-\\w]+).*$");
    private static final Pattern viaMePattern = Pattern.compile("https?://via\\.me/-([0-9a-zA-Z]+)$");
    private static final Pattern photozouPattern = Pattern.compile("https?://photozou\\.jp/photo/show/\\d+/(\\d+)$");
    /**
     * Case-insensitive, so an upper-case extension such as .JPG also matches. Anything after the
     * extension, such as a query string, makes the match fail.
     */
    private static final Pattern directImagePattern = Pattern.compile("https?://.+\\.(jpg|jpeg|gif|png)$", Pattern.CASE_INSENSITIVE);

    public MediaUrlParser(String url) {
        this.url = url;
    }

    /**
     * Returns null both for a null URL and for a URL no pattern accepts. The null check is needed
     * because Pattern.matcher throws NullPointerException on null input.
     */
    public MediaItem resolve() {

        if (url != null) {
            return findMediaItem(url);
        }

        return null;
    }

    // Tries each known service in turn; a plain image URL is the last resort.
    private MediaItem findMediaItem(String url) {
        // The order decides which item wins when several patterns could fit. The direct image
        // check runs last, so any URL a service pattern accepts gets that service's item rather
        // than a plain image item.
        MediaItem item = matchTwitpic(url);
        if (item != null) {
            return item;
        }

        item = matchYfrog(url);
        if (item != null) {
            return item;
        }

        item = matchInstagram(url);
        if (item != null) {
            return item;
        }

        item = matchPlixi(url);
        if (item != null) {
            return item;
        }

        item = matchMoby(url);
        if (item != null) {
            return item;
        }

        item = matchMovapic(url);
        if (item != null) {
            return item;
        }

        item = matchImgly(url);
        if (item != null) {
            return item;
        }

        item = matchOwly(url);
        if (item != null) {
            return item;
        }

        item = matchTwitgoo(url);
        if (item != null) {
            return item;
        }

        item = matchMiil(url);
        if (item != null) {
            return item;
        }

        item = matchViaMe(url);
        if (item != null) {
            return item;
        }

        item = matchPhotozou(url);
        if (item != null) {
            return item;
        }

        item = matchYoutube(url);
        if (item != null) {
            return item;
        }

        // Reached only when no service matched; here the URL serves as link, thumbnail and
        // preview, since it already points at an image file.
        item = matchDirectImage(url);
        if (item != null) {
            return item;
        }

        return null;
    }

    private static MediaItem createImageItem(String url, String thumbUrl, String previewUrl) {
        MediaItem item = new ImageMediaItem(url);
        item.setThumbnailUrl(thumbUrl);
        item.setPreviewUrl(previewUrl);

        return item;
    }

    /**
     * Differs from createImageItem only in the concrete item class, which is what lets callers
     * tell video entries from images.
     */
    private static MediaItem createYoutubeItem(String url, String thumbUrl, String previewUrl) {
        MediaItem item = new YoutubeMediaItem(url);
        item.setThumbnailUrl(thumbUrl);
        item.setPreviewUrl(previewUrl);

        return item;
    }


    public static MediaItem matchDirectImage(String url) {
        Matcher m = directImagePattern.matcher(url);
        if (m.matches()) {
            // group(0) is the whole match, and because matches() succeeded it equals the input
            // URL.
            String targetUrl = m.group(0);
            return createImageItem(targetUrl, targetUrl, targetUrl);
        }

        return null;
    }

    public static MediaItem matchImgly(String url) {
        Matcher m = imglyPattern.matcher(url);
        if (m.matches()) {
            // The key after the host goes into the show/thumb path for the thumbnail and the
            // show/medium path for the preview.
            String key = m.group(1);
            return createImageItem(url, String.format("http://img.ly/show/thumb/%s", key), String.format("http://img.ly/show/medium/%s", key));
        }

        return null;
    }

    public static MediaItem matchInstagram(String url) {
        Matcher m = instagramPattern.matcher(url);
        if (m.matches()) {
            // Group 1 is the host alternative, so the post key sits in group 2. Both host
            // spellings map to size=t and size=l media requests under the short host.
            String key = m.group(2);
            return createImageItem(url, String.format("http://instagr.am/p/%s/media/?size=t", key), String.format("http://instagr.am/p/%s/media/?size=l", key));
        }

        return null;
    }

    public static MediaItem matchPlixi(String url) {
        Matcher m = plixiPattern.matcher(url);
        if (m.matches()) {
            // Unlike most matchers, the whole URL is the key. It is inserted as the url query
            // parameter of the lookup service, with size small for the thumbnail and mobile for
            // the preview.
            String key = m.group(0);
            return createImageItem(url, String.format("http://api.plixi.com/api/tpapi.svc/imagefromurl?size=small&url=%s", key), String.format("http://api.plixi.com/api/tpapi.svc/imagefromurl?size=mobile&url=%s", key));
        }

        return null;
    }

    public static MediaItem matchMiil(String url) {
        Matcher m = miilPattern.matcher(url);
        if (m.matches()) {
            // The whole URL is the key here, so the derived addresses are the post URL with a
            // .jpeg suffix and a size parameter of 90 or 320.
            String key = m.group(0);
            return createImageItem(url, String.format("%s.jpeg?size=90", key), String.format("%s.jpeg?size=320", key));
        }

        return null;
    }

    public static MediaItem matchMoby(String url) {
        Matcher m = mobyPattern.matcher(url);
        if (m.matches()) {
            // The full URL gets a size suffix appended: :square for the thumbnail and :medium for
            // the preview.
            String key = m.group(0);
            return createImageItem(url, String.format("%s:square", key), String.format("%s:medium", key));
        }

        return null;
    }

    public static MediaItem matchMovapic(String url) {
        Matcher m = movapicPattern.matcher(url);
        if (m.matches()) {
            // The key is placed after an s_ prefix for the thumbnail file and an m_ prefix for the
            // preview file.
            String key = m.group(1);
            return createImageItem(url, String.format("http://image.movapic.com/pic/s_%s.jpeg", key), String.format("http://image.movapic.com/pic/m_%s.jpeg", key));
        }

        return null;
    }

    public static MediaItem matchOwly(String url) {
        Matcher m = owlyPattern.matcher(url);
        if (m.matches()) {
            String key = m.group(1);
            return createImageItem(url, String.format("http://static.ow.ly/photos/thumb/%s.jpg", key), String.format("http://static.ow.ly/photos/normal/%s.jpg", key));
        }

        return null;
    }

    private static MediaItem matchPhotozou(String url) {
        Matcher m = photozouPattern.matcher(url);
        if (m.matches()) {
            // The pattern skips the first numeric path segment and captures only the second, the
            // photo id, which alone forms the thumb and img addresses.
            String photo_id = m.group(1);
            return createImageItem(url, String.format("http://photozou.jp/p/thumb/%s", photo_id), String.format("http://photozou.jp/p/img/%s", photo_id));
        }

        return null;
    }

    public static MediaItem matchTwitgoo(String url) {
        Matcher m = twitgooPattern.matcher(url);
        if (m.matches()) {
            String key = m.group(1);
            return createImageItem(url, String.format("http://twitgoo.com/%s/thumb", key), String.format("http://twitgoo.com/%s/img", key));
        }

        return null;
    }

    public static MediaItem matchTwitpic(String url) {
        Matcher m = twitpicPattern.matcher(url);
        if (m.matches()) {
            // The photo id goes into the show/thumb path for the thumbnail and the show/iphone
            // path for the preview.
            String photo_id = m.group(1);
            return createImageItem(url, String.format("http://twitpic.com/show/thumb/%s", photo_id), String.format("http://twitpic.com/show/iphone/%s", photo_id));
        }

        return null;
    }

    private static MediaItem matchViaMe(String url) {
        Matcher m = viaMePattern.matcher(url);
        if (m.matches()) {
            // The whole URL, including the hyphen that precedes the captured key, gets a fixed
            // thumb path appended, with a smaller size for the thumbnail than for the preview.
            String key = m.group(0);
            return createImageItem(url, String.format("%s/thumb/s150x150.jpg", key), String.format("%s/thumb/r600x600.jpg", key));
        }

        return null;
    }

    public static MediaItem matchYfrog(String url) {
        Matcher m = yfrogPattern.matcher(url);
        if (m.matches()) {
            // Group 1 holds the com or us domain, so the key is group 2. Either domain maps to
            // addresses on the com domain with :small and :iphone suffixes.
            String key = m.group(2);
            return createImageItem(url, String.format("http://yfrog.com/%s:small", key), String.format("http://yfrog.com/%s:iphone", key));
        }

        return null;
    }

    public static MediaItem matchYoutube(String url) {
        Matcher m = youtubePattern.matcher(url);
        if (m.matches()) {
            // Group 3 is the video id. The thumbnail comes from the image host, while the preview
            // is the watch page itself rather than an image.
            String key = m.group(3);
            return createYoutubeItem(url, String.format("http://i.ytimg.com/vi/%s/default.jpg", key), String.format("http://www.youtube.com/watch?v=%s", key));
        }

        return null;
    }
}
