/*
 * Declares a view that shows a cover image from a URL or a bitmap, and a callback that reports by
 * id and fetch URL whether a cover loaded.
 */
package net.galnorio.janetter.android.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface CoverView {
    void setImageUrl(String url);
    void reset();
    void setBitmap(String comparableUrl, String fetchUrl, Bitmap bitmap);
    void clear();
    String getFetchUrl();
    void setCover(ImageView iv);

    interface CoverCallback {
        void onCoverLoaded(String id, String fetchUrl);
        void onCoverFailed(String id, String fetchUrl);
    }
}
