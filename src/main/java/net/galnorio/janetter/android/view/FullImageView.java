/*
 * Zoomable full-size image view that stores files in the app's image cache directory and builds
 * plain requests with only a URL, a path and a target.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.image.cache.ImageRequest;

/**
 * 	メディア画像拡大表示ActivityのViewクラス
 */
public class FullImageView extends DownloadImageZoomView {
    private static final String TAG = FullImageView.class.getSimpleName();

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getCacheDirPath() {
        return AppSettings.getImageCacheDirectory();
    }

    @Override
    protected ImageRequest buildRequest(String url) {
        return newRequestBuilder(url).build();
    }

    @Override
    public void onImageError() {
        // 何もしない
    }

    /**
     * Left empty, so applyBitmap still shows the image and touches the file, but this view never
     * adds its bitmaps to the memory cache.
     */
    @Override
    protected void cacheBitmap(String filePath, Bitmap bitmap) {
        // 巨大画像メモリキャッシュには乗せない
    }

    /**
     * Left empty, so setImageUrl never stops an earlier load; loadFromFile's path check still
     * drops stale decodes.
     */
    @Override
    public void cancelLoad() {
        // 何もしない
    }

}
