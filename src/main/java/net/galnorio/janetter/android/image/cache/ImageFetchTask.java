/*
 * Downloads the image of one ImageRequest to its file path. If the request's view still expects
 * that URL, it then decodes the file into the view. run does nothing when the file already exists;
 * otherwise fetchUrl connects, follows redirects, and on HTTP 200 calls saveResponse and then
 * applyToImageView. Responses at or above the size threshold are saved to a temporary file and
 * downsampled into the target by fixImage. The redirect counter lives in the instance, so a second
 * run of the same task keeps counting from the first.
 */
package net.galnorio.janetter.android.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import net.galnorio.janetter.android.api.HttpConnectionFactory;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.view.CoverView;

public class ImageFetchTask implements Runnable {

    private static final String TAG = ImageFetchTask.class.getSimpleName();

    private ImageRequest request;
    private Context context;
    private int redirectCount = 0;

    public ImageFetchTask(Context context, ImageRequest request) {
        this.context = context;
        this.request = request;
    }

    private void fetchUrl(String url) {
        // Counted per call: the first request and up to two redirects pass with counts 1 to 3, and
        // a fourth call returns without connecting.
        redirectCount++;
        if (redirectCount > 3) {
            return;
        }

        HttpURLConnection conn = HttpConnectionFactory.createConnection(url);
        if (conn == null) {
            return;
        }

        try {
            // Statuses other than 200, 301 and 302 are dropped without writing a file, so a later
            // run retries. A redirect's connection is opened and closed inside this call, before
            // this connection disconnects.
            conn.connect();
            // 結果チェック
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                onConnected(conn);
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                // リダイレクト
                fetchUrl(conn.getHeaderField("Location"));
            }
        } catch (IOException e) {
            AppLog.error(TAG, "fetch " + e.toString());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Rewrites the sampled decode as JPEG at quality 85, or as PNG when the bitmap has alpha. If
     * decoding returns null, nothing is written, so the target never appears and a later run
     * downloads again.
     */
    private void copySampledBitmap(File from, File to, int sampleSize) {
        AppLog.debug(TAG, "copySamplingBitmap " + sampleSize + " " + to);

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(from);
            Bitmap bitmap = ImageUtils.decodeSampled(fis, sampleSize);
            if (bitmap == null) return;

            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (bitmap.hasAlpha()) {
                format = Bitmap.CompressFormat.PNG;
            }

            fos = new FileOutputStream(to);
            bitmap.compress(format, 85, fos);
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "copySamplingBitmap: file not found. " + to);
        } catch (Exception e) {
            AppLog.error(TAG, "copySamplingBitmap: error. " + e.toString() + " " + to);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }

    private boolean isCached() {
        File file = new File(this.request.filePath);
        return file.exists();
    }

    private void onConnected(HttpURLConnection conn) {
        // レスポンス保存
        saveResponse(conn);
        // 保存結果表示
        applyToImageView(this.request.url, this.request.filePath);
    }

    /**
     * Scaling needs both requested sizes to be positive; with the builder defaults of -1 the temp
     * file is only renamed. Example: 1600x1200 requested at 200x200 gives sample size 8, so the
     * target is rewritten at 200x150 and the temp file is deleted.
     */
    private void fixImage(String fromFile, String destFile) {
        File from = new File(fromFile);
        File to = new File(destFile);

        BitmapFactory.Options opts = readBounds(new File(fromFile));

        int thW = this.request.reqWidth;
        int thH = this.request.reqHeight;

        if (thW > 0 && thH > 0) {
            int sampleSize = ImageUtils.calcSampleSize(opts.outWidth, opts.outHeight, thW, thH);
            if (sampleSize > 1) {
                copySampledBitmap(from, to, sampleSize);
                from.delete();
                AppLog.debug(TAG, "fixImage: fixed. " + sampleSize + " " + destFile);
                return;
            }
        }

        AppLog.info(TAG, "fixImage: no fix. " + destFile);
        from.renameTo(to);
    }

    private BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        ImageUtils.decodeFileWithOptions(file, opts);
        return opts;
    }

    /**
     * Copies the body in 4 KiB chunks. saved becomes true only after both streams close without
     * error; otherwise the partial file is deleted so isCached does not treat it as finished.
     */
    private void saveFile(HttpURLConnection conn, String destFile) {
        InputStream in = null;
        FileOutputStream out = null;
        boolean saved = false;
        try {
            in = conn.getInputStream();
            out = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int size = 0;
            while ((size = in.read(buf)) > 0) {
                out.write(buf, 0, size);
            }
            out.close();
            in.close();
            saved = true;
        } catch (IOException e) {
            AppLog.error(TAG, "saveFile error. " + e.toString() + " " + destFile);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {}
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
            if (!saved) {
                new File(destFile).delete();
            }
        }
    }

    /**
     * A view can be reused for another URL while the download runs, so the bitmap is applied only
     * when the view's fetch URL still matches. decodeFile gives null for a missing or unreadable
     * file, and that null is passed on. An OutOfMemoryError skips the image.
     */
    private void applyToImageView(String url, String path) {
        CoverView iv = this.request.imageView;
        if (iv != null) {
            if (iv.getFetchUrl().equals(url)) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inPurgeable = true;
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path, op);
                    iv.setBitmap(this.request.url, path, bitmap);
                } catch (OutOfMemoryError e) {
                    AppLog.error(TAG, "setCacheImageView oom");
                    System.gc();
                }
            }
        }
    }

    private void saveResponse(HttpURLConnection conn) {
        File parentDir = new File(this.request.filePath).getParentFile();
        parentDir.mkdirs();

        // getContentLength is -1 when no length is sent, so such responses are always saved
        // directly.
        if (conn.getContentLength() < this.request.sizeThreshold) {
            saveFile(conn, this.request.filePath);
        } else {
            // 大きいファイルは一時ファイルに保存してから縮小する
            String tmpPath = this.request.filePath + "-temp";
            saveFile(conn, tmpPath);
            fixImage(tmpPath, this.request.filePath);
        }
    }

    @Override
    public void run() {
        if (isCached()) {
            return;
        }

        fetchUrl(this.request.url);
    }
}
