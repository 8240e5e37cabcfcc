/*
 * A MediaItem for a URL, created with the fixed type code 4.
 */
package net.galnorio.janetter.android.model;

public class VideoMediaItem extends MediaItem {
    public VideoMediaItem(String url) {
        super(url, 4);
    }
}
