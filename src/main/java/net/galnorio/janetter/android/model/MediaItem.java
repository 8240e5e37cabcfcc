package net.galnorio.janetter.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of media attached to or linked from a tweet. The type code says how it is shown:
 * 1 image, 2 YouTube (opened as a link), 3 animated GIF, 4 video. Items travel to
 * ImageViewerActivity as Parcelables.
 */
public class MediaItem implements Parcelable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_YOUTUBE = 2;
    public static final int TYPE_ANIMATED_GIF = 3;
    public static final int TYPE_VIDEO = 4;

    /**
     * The address the item stands for: the media itself or the page of the service it was found
     * on.
     */
    private final String url;
    private final int type;
    private String mediaUrl;
    private String thumbnailUrl;
    private String linkUrl;
    private String previewUrl;

    public MediaItem(String url, int type) {
        this.url = url;
        this.type = type;
    }

    protected MediaItem(Parcel in) {
        this.url = in.readString();
        this.type = in.readInt();
        this.mediaUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.linkUrl = in.readString();
        this.previewUrl = in.readString();
    }

    public String getUrl() {
        return url;
    }

    /**
     * The address to load for display: the media URL when one was set, otherwise the preview
     * image, otherwise the item's own URL.
     */
    public String getMediaUrl() {
        if (mediaUrl != null) {
            return mediaUrl;
        }
        if (previewUrl != null) {
            return previewUrl;
        }
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The page the media is shown on, such as the tweet's expanded media link.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isAnimatedGif() {
        return type == TYPE_ANIMATED_GIF;
    }

    /**
     * YouTube items are opened as links instead of in the media viewer.
     */
    public boolean isLink() {
        return type == TYPE_YOUTUBE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(mediaUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(linkUrl);
        dest.writeString(previewUrl);
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
