/*
 * A MediaItem for a URL, created with the fixed type code 2.
 */
package net.galnorio.janetter.android.model;

public class YoutubeMediaItem extends MediaItem {
    public YoutubeMediaItem(String url) {
        super(url, 2);
    }
}
