/*
 * Static bitmap helpers for sample-size math, decoding from files, content URIs and streams, EXIF
 * rotation, rounded corners and profile images. Decoding follows a two-pass BitmapFactory pattern:
 * one pass with inJustDecodeBounds reads the dimensions, then a real decode uses an inSampleSize
 * derived from them. calcFitScale drives both calcSampleSize and the final rescale in
 * loadScaledBitmapFromUri. The file, URI and sampled decoders all go through
 * decodeStreamWithOptions.
 */
package net.galnorio.janetter.android.image.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.galnorio.janetter.android.util.AppLog;

public class ImageUtils {
    private static final String TAG = "e";

    /**
     * 幅・高さからサンプルサイズを計算する
     * @param w 幅
     * @param h 高さ
     * @param reqWidth 幅の指定値
     * @param reqHeight 高さの指定値
     * @return サンプルサイズ
     */
    public static int calcSampleSize(int w, int h, int reqWidth, int reqHeight) {
        // Example: 1600x1200 into 200x200 gives fit scale 0.125 and sample size 8. 1000x600 into
        // 300x300 gives 0.3, and 1/0.3 truncates to 3. A fit scale of 1 or more, meaning the image
        // is already small enough, yields 1.
        float fitScale = calcFitScale(w, h, reqWidth, reqHeight);
        int sampleSize = (int)(1.0f / fitScale);
        return sampleSize > 1 ? sampleSize : 1;
    }

    /**
     * 面積の比からサンプルサイズを計算する
     * @param w 元画像の面積
     * @param h 指定の面積
     * @return サンプルサイズ
     */
    public static int calcSampleSizeByArea(long w, long h) {
        // Takes the square root of the area ratio so that the linear reduction matches. Example:
        // 12000000 pixels against 480000 requested gives sqrt(25) = 5. A ratio below 1 truncates
        // to 0 and becomes 1.
        int sampleSize = (int) ((double) Math.sqrt(w) / Math.sqrt((double)h));
        return sampleSize > 0 ? sampleSize : 1;
    }

    /**
     * 角丸イメージを生成する
     * @param bitmap ビットマップ
     * @param cornerRadius 角丸半径（0.0f-1.0f)
     * @return 角丸イメージビットマップ
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float cornerRadius)
    {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The corner radii are fractions of each side: a 100x80 bitmap with 0.1 gets radii 10 and
        // 8, so non-square images get elliptical corners.
        canvas.drawRoundRect(rectF, width * cornerRadius, height * cornerRadius, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
        // outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static Bitmap loadScaledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight, float exifRotation) {
        AppLog.debug(TAG, "getBitmapFromContentResource " + uri + " " + reqWidth + " " + reqHeight);

        // 最初にOptionsだけ読み込む
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decodeUriWithOptions(context, uri, opts);

        // The decoder rounds inSampleSize down to a power of two. Example: 4000x3000 requested at
        // 800x600 gives 5, which is decoded as 4, giving 1000x750.
        int sampleSize = calcSampleSizeByArea(opts.outWidth * opts.outHeight, reqWidth * reqHeight);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        // decodeUriWithOptions opens a new stream on each call. The second pass needs this because
        // the bounds pass has already read the first stream.
        Bitmap bm = decodeUriWithOptions(context, uri, opts);

        if (bm == null) {
            return null;
        }

        // 補正
        int w = bm.getWidth();
        int h = bm.getHeight();
        // The fit scale is taken from the unrotated size and capped at 1, so the result is never
        // enlarged. For the 1000x750 example it is 0.8, giving 800x600 before rotation.
        float fitScale = calcFitScale(w, h, reqWidth, reqHeight);
        if (fitScale > 1.0f) {
            fitScale = 1.0f;
        }

        Matrix mtx = new Matrix();
        mtx.postRotate(exifRotation);
        mtx.postScale(fitScale, fitScale);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, true);
    }

    public static Bitmap decodeSampled(InputStream stream, int sampleSize) {
        AppLog.debug(TAG, "createBitmapFromInputStream");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inPurgeable = true;
        return decodeStreamWithOptions(stream,  opts);
    }

    /**
     * Any exception, including a failed open, is logged and turns into null. In a bounds-only pass
     * null is also the normal result, with the size left in opts.
     */
    private static Bitmap decodeUriWithOptions(Context context, Uri uri, BitmapFactory.Options opts) {
        AppLog.debug(TAG, "decodeBitmapWithOptions " + uri);

        try {
            ContentResolver cr = context.getContentResolver();
            InputStream is = cr.openInputStream(uri);
            Bitmap bm = decodeStreamWithOptions(is, opts);
            is.close();
            return bm;
        } catch (Exception e) {
            AppLog.error(TAG, "decodeBitmapWithOptions: error: " + e.toString());
        }
        return null;
    }

    public static Bitmap decodeFileWithOptions(File file, BitmapFactory.Options opts) {
        try {
            FileInputStream fis = new FileInputStream(file);
            Bitmap bm = decodeStreamWithOptions(fis, opts);
            fis.close();
            return bm;
        } catch (Exception e) {
            AppLog.error(TAG, "decodeBitmapWithOptions: error: " + e.toString());
        }
        return null;
    }

    /**
     * BitmapFactory.decodeStreamを実行する
     * @param is InputStream
     * @param opts Options
     * @return Bitmap
     */
    public static Bitmap decodeStreamWithOptions(InputStream is, BitmapFactory.Options opts) {
        Bitmap bm;

        if (opts != null) {
            bm = BitmapFactory.decodeStream(is, null, opts);
        } else {
            bm = BitmapFactory.decodeStream(is);
        }

        return bm;
    }

    /**
     * X、Y軸のうち表示サイズに対して拡大率が低い方にあわせるための拡大率を計算する（フィットさせる）
     * @param w 幅
     * @param h 高さ
     * @param reqWidth 幅の指定値
     * @param reqHeight 高さの指定値
     * @return 拡大率
     */
    private static float calcFitScale(int w, int h, int reqWidth, int reqHeight) {
        float locationScale;

        if (w >= h) {
            locationScale = (float)reqWidth / (float)w;
        } else {
            locationScale = (float)reqHeight / (float)h;
        }

        AppLog.verbose(TAG, String.format("getFitScale %d %d %d %d %f", w, h, reqWidth, reqHeight, locationScale));
        return locationScale;
    }

    /**
     * An unreadable file keeps ORIENTATION_NORMAL, and a missing tag reads as -1; both map to 0
     * degrees.
     */
    public static float getExifRotation(String filepath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface ei = new ExifInterface(filepath);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException e) {
            AppLog.warn(TAG, "getExifOrientationAttribute: error " + e.toString());
        }
        return exifOrientationToDegrees(orientation);
    }

    public static Bitmap loadProfileImage(Context context, long userId) {
        AppLog.debug(TAG, String.format("getProfileImage userid=%d", userId));

        // Profile images are stored as <userId>.png in the app's private files directory. A
        // missing file returns null, and so can an undecodable one.
        String filename = String.format("%d.png", userId);
        try {
            FileInputStream is = context.openFileInput(filename);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.warn(TAG, "getProfileImage: close error " + e.toString());
                }
            }
        } catch (FileNotFoundException e) {
            AppLog.warn(TAG, String.format("getProfileImage file nothing. userid=%d", userId));
            return null;
        }
    }

    public static boolean isBitmapUnusable(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    private static float exifOrientationToDegrees(int orientation) {
        // Only the three pure rotations are mapped. Mirrored orientations and every other value
        // give 0, so flips are not corrected.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
