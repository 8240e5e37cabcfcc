/*
 * Immutable description of one image download: source URL, target file, optional target size and
 * optional view to update. Instances come only from Builder, whose build rejects a missing URL or
 * file path with IllegalStateException.
 */
package net.galnorio.janetter.android.image.cache;

import net.galnorio.janetter.android.view.CoverView;

public final class ImageRequest {
    public final String url;
    public final int reqWidth;
    public final int reqHeight;
    public final String filePath;
    public final CoverView imageView;
    public final int sizeThreshold;

    private ImageRequest(String url, String filePath, int reqWidth, int reqHeight, int sizeThreshold, CoverView imageView) {
        this.url = url;
        this.filePath = filePath;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.sizeThreshold = sizeThreshold;
        this.imageView = imageView;
    }

    public static class Builder {
        private String url = null;
        private String filePath= null;
        /**
         * -1 means no requested size. ImageFetchTask downsamples only when both width and height
         * are positive.
         */
        private int reqWidth = -1;
        private int reqHeight = -1;
        /**
         * 16384 bytes: responses whose Content-Length is at least this are saved to a temp file
         * and downsampled. The builder has no setter for this field, so every request uses this
         * value.
         */
        private int sizeThreshold = 16 * 1024;
        private CoverView imageView = null;

        private void validate() {
            if (this.url == null || this.filePath == null) {
                throw new IllegalStateException("Url and FilePath must be set.");
            }
        }

        public ImageRequest build() {
            validate();
            return new ImageRequest(this.url, this.filePath, this.reqWidth, this.reqHeight, this.sizeThreshold, this.imageView);
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setImageView(CoverView imageView) {
            this.imageView = imageView;
        }

        public void setReqHeight(int reqHeight) {
            this.reqHeight = reqHeight;
        }

        public void setReqWidth(int reqWidth) {
            this.reqWidth = reqWidth;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
