/*
 * A MediaItem for the given string, created with type code 1.
 */
package net.galnorio.janetter.android.model;

public class ImageMediaItem extends MediaItem {
    public ImageMediaItem(String media) {
        super(media, 1);
    }
}
