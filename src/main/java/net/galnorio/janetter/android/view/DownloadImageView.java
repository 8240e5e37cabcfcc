/*
 * Shows the image for a URL by trying three sources in turn: the in-memory BitmapCache, then a
 * cached file decoded off the main thread, then a subclass-built ImageRequest run by
 * BackgroundExecutor. Results come back through setBitmap, which posts applyBitmap to this view's
 * Handler. applyBitmap sets the image, refreshes the file's modified time, stores it in the memory
 * cache and notifies the listener. The current URL is kept under synchronized accessors, and a
 * late file decode is dropped if the view has since moved to another URL. A separate cover
 * ImageView is shown and hidden alongside the image. Subclasses supply the cache directory,
 * downloader, cancellation and error handling.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.util.Date;

import net.galnorio.janetter.android.image.cache.BackgroundExecutor;
import net.galnorio.janetter.android.image.cache.BitmapCache;
import net.galnorio.janetter.android.image.cache.ImageFetchTask;
import net.galnorio.janetter.android.image.cache.ImageRequest;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.CompatAsyncTask;
import net.galnorio.janetter.android.util.ViewUtils;

public abstract class DownloadImageView extends ImageView implements CoverView {

    private static final String logTag = DownloadImageView.class.getSimpleName();

    /**
     * Bound to the Looper of the thread that built the view; setBitmap posts to it.
     */
    private Handler handler = new Handler();

    /**
     * The URL most recently requested, read and written only through synchronized methods.
     */
    private String fetchUrl;

    private ImageView cover;

    private CoverCallback downloadListener   = null;

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean loadCachedBitmapAsync(final String filePath) {
        // Returns false only when no cached file exists; true means a decode was scheduled, not
        // that it succeeded.
        File f = new File(filePath);

        if (!f.exists()) {
            return false;
        }

        new CompatAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapFactory.decodeFile(filePath);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The URL is read when the decode finishes, not when it starts, so a view reused
                // for another URL drops this result.
                String url = DownloadImageView.this.getFetchUrl();

                // file path not equals
                if (!filePath.equals(getCacheFilePath(url))) {
                    return;
                }

                setBitmap(url, filePath, bitmap);
            }
        }.executeParallel();

        return true;
    }

    private boolean loadFromMemoryCache(String filePath) {
        Bitmap bitmap = BitmapCache.getBitmap(filePath);

        // A miss returns false, and loadImage falls back to the file cache.
        if (ImageUtils.isBitmapUnusable(bitmap)) {
            return false;
        }

        applyBitmap(fetchUrl, filePath, bitmap);
        return true;
    }

    private void applyBitmap(String url, String filePath, Bitmap bitmap) {
        try {
            // An unusable bitmap is thrown into the catch below, so it shares the same error path
            // as any failure while applying.
            if (ImageUtils.isBitmapUnusable(bitmap)) {
                throw new IllegalArgumentException("Bitmap is invalid. " + url + " " + filePath);
            }

            setImageBitmap(bitmap);
            // The file's timestamp and the memory cache are updated only after the image was set
            // without error.
            touchCacheFile(filePath);
            saveToMemoryCache(filePath, bitmap);

            if (downloadListener != null) {
                // The listener gets the current fetchUrl rather than the url argument.
                downloadListener.onCoverLoaded(fetchUrl, filePath);
            }
        } catch (Exception e) {
            AppLog.error(logTag, "setImageBitmap error. " + e.toString() + " " + filePath);

            onImageError();

            if (downloadListener != null) {
                downloadListener.onCoverFailed(fetchUrl, filePath);
            }
        }
    }

    private void showCover() {
        ViewUtils.show(cover);
    }

    private synchronized void setFetchUrl(String fetchUrl) {
        this.fetchUrl = fetchUrl;
    }

    @Override
    public void setImageUrl(final String url) {
        // The URL is recorded first, so results still in flight are checked against the new one.
        setFetchUrl(url);

        cancelPendingLoad();
        showContent();
        // The cover is shown by showContent and then made invisible, keeping its layout space
        // until setImageBitmap shows it again.
        showPlaceholder();

        loadImage(url);
    }

    @Override
    public void reset() {
        ViewUtils.hide(this);
        hideCover();
    }

    /**
     * Handler 経由で Bitmap を設定する
     */
    @Override
    public void setBitmap(final String url, final String filePath, final Bitmap bitmap) {
        // Posting lets callers on background threads hand over a bitmap while the view work runs
        // on the Handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyBitmap(url, filePath, bitmap);
            }
        });
    }

    @Override
    public void clear() {
        cancelPendingLoad();
        // fetchUrl is left unchanged, so a decode finishing later for the same URL can still set
        // the image.
        setImageDrawable(null);
    }

    abstract protected String getCacheDirPath();

    abstract protected ImageRequest createImageDownloader(final String imageUrl);

    abstract public void cancelPendingLoad();

    protected void saveToMemoryCache(String filePath, Bitmap bitmap) {
        BitmapCache.putBitmap(filePath, bitmap);
    }

    protected String getCacheFilePath(String url) {
        url = url.replaceAll("[^0-9a-zA-Z._]", "_");
        return getCacheDirPath() + "/" + url;
    }

    abstract public void onImageError();

    @Override
    public synchronized String getFetchUrl() {
        return fetchUrl;
    }

    protected ImageRequest.Builder createRequest(String fetchUrl) {
        ImageRequest.Builder rb = new ImageRequest.Builder();
        rb.setUrl(fetchUrl);
        rb.setFilePath(getCacheFilePath(fetchUrl));
        rb.setImageView(this);

        return rb;
    }

    protected void loadImage(String fetchUrl) {
        String filePath = getCacheFilePath(fetchUrl);

        // Short-circuits in order: memory cache, then cached file, and only then a download.
        if (loadFromMemoryCache(filePath) || loadCachedBitmapAsync(filePath)) {
            return;
        }

        // キャッシュ済みじゃなければダウンロード
        ImageRequest ir = createImageDownloader(fetchUrl);
        BackgroundExecutor.execute(new ImageFetchTask(getContext(), ir));
    }

    protected void hideCover() {
        ViewUtils.hide(cover);
    }

    protected void showPlaceholder() {
        ViewUtils.makeInvisible(cover);
    }

    public void showContent() {
        ViewUtils.show(this);
        showCover();
    }

    public void touchCacheFile(String filePath) {
        File f = new File(filePath);
        // Sets the modified time to now on each use; the boolean result is ignored.
        f.setLastModified(new Date().getTime());
    }

    @Override
    public void setCover(ImageView cover) {
        this.cover = cover;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Every bitmap set on this view also makes the cover visible.
        showCover();
    }

    public void setOnDownloadImageListener(CoverCallback downloadListener) {
        this.downloadListener = downloadListener;
    }
}
