/*
 * A MediaItem for a URL, created with the fixed type code 3.
 */
package net.galnorio.janetter.android.model;

public class GifMediaItem extends MediaItem {
    public GifMediaItem(String url) {
        super(url, 3);
    }
}
