/*
 * Interfaces for objects that expose a media item and its URL, and for a player listener reporting
 * progress and completion and accepting a mute setting.
 */
package net.galnorio.janetter.android.fragment;

import net.galnorio.janetter.android.model.MediaItem;

public interface MediaItemHolder {
    String getUrl();

    MediaItem getMediaItem();

    interface MediaPlayerProvider {
        MediaPlayerListener getListener();
    }

    interface MediaPlayerListener {
        void onProgress(float position);

        void onFinished();

        void setMuted(boolean muted);
    }
}
