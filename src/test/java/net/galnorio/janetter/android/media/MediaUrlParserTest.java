/*
 * Runs MediaUrlParser.resolve over a table of link forms, one per supported host, plus a direct
 * image file. For each input it expects the mapped thumbnail URL, the input kept unchanged as the
 * item's URL, and the link flag set only where the input contains yout. It then checks the large
 * media URL for one host and the image flag for another. Finally it expects null for an ordinary
 * page, for a path that continues past a host's id, and for a null input.
 */
package net.galnorio.janetter.android.media;

import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.util.MediaUrlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each link pattern MediaUrlParser knows maps to its thumbnail (pure rules: no outside host is called). */
@RunWith(RobolectricTestRunner.class)
public class MediaUrlParserTest {

    @Test
    public void eachKnownLinkMapsToItsThumbnail() {
        // The last row shows that a URL ending in an image extension, here in uppercase, resolves
        // to itself as its own thumbnail.
        String[][] cases = {
                {"http://twitpic.com/abc12", "http://twitpic.com/show/thumb/abc12"},
                {"https://yfrog.us/xy9", "http://yfrog.com/xy9:small"},
                {"https://www.instagram.com/p/B-x_1/", "http://instagr.am/p/B-x_1/media/?size=t"},
                {"http://lockerz.com/s/123", "http://api.plixi.com/api/tpapi.svc/imagefromurl?size=small&url=http://lockerz.com/s/123"},
                {"http://moby.to/q1", "http://moby.to/q1:square"},
                {"http://movapic.com/pic/m7", "http://image.movapic.com/pic/s_m7.jpeg"},
                {"http://img.ly/k3", "http://img.ly/show/thumb/k3"},
                {"http://ow.ly/i/o5", "http://static.ow.ly/photos/thumb/o5.jpg"},
                {"http://twitgoo.com/g2", "http://twitgoo.com/g2/thumb"},
                {"http://miil.me/p/z8", "http://miil.me/p/z8.jpeg?size=90"},
                {"http://via.me/-v4", "http://via.me/-v4/thumb/s150x150.jpg"},
                {"http://photozou.jp/photo/show/12/345", "http://photozou.jp/p/thumb/345"},
                {"https://www.youtube.com/watch?v=dQw4&t=5", "http://i.ytimg.com/vi/dQw4/default.jpg"},
                {"https://youtu.be/a-b_c", "http://i.ytimg.com/vi/a-b_c/default.jpg"},
                {"https://example.org/cat.JPG", "https://example.org/cat.JPG"},
        };
        for (String[] c : cases) {
            MediaItem item = new MediaUrlParser(c[0]).resolve();
            // Each assertion carries the input as its message, so a failure names the row that
            // broke.
            assertEquals(c[0], c[1], item.getThumbnailUrl());
            assertEquals(c[0], c[0], item.getUrl());
            // Only the two video rows contain yout, so every other row must resolve as a non-link.
            assertEquals(c[0], c[0].contains("yout"), item.isLink());
        }
        // The viewer loads the service's larger picture; YouTube is opened as a link.
        assertEquals("http://twitpic.com/show/iphone/abc12", new MediaUrlParser("http://twitpic.com/abc12").resolve().getMediaUrl());
        assertTrue(new MediaUrlParser("http://img.ly/k3").resolve().isImage());
        // Not a media link, an extra path after a service id, and no link at all.
        assertNull(new MediaUrlParser("https://example.org/page").resolve());
        // This has the same host and id as a passing row, but the extra path and query make it
        // unresolvable.
        assertNull(new MediaUrlParser("http://twitpic.com/abc12/full?x=1").resolve());
        assertNull(new MediaUrlParser(null).resolve());
    }
}
