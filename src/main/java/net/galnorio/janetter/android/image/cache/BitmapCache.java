/*
 * Keeps decoded bitmaps in one static LRU cache measured in bytes of pixel data. init must run
 * before any other method. The first init sizes the cache from the device memory class, and later
 * calls only empty it. Bitmaps leaving the cache are recycled, so a caller must not draw one after
 * it is removed or evicted.
 */
package net.galnorio.janetter.android.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import net.galnorio.janetter.android.common.DeviceInfo;
import net.galnorio.janetter.android.util.AppLog;

public class BitmapCache {

    private static final String TAG = "d";
    private static LruCache<String, Bitmap> cache;

    static class BitmapLruCache extends LruCache<String, Bitmap> {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
            AppLog.info(TAG, "JnLruCache: " + maxSize);
        }

        // 削除されたエントリのビットマップを解放する
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newValue) {
            // LruCache calls this on eviction, remove, evictAll and replacement by put. Bitmaps
            // that are already recycled are skipped.
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                try {
                    oldBitmap.recycle();
                } catch (Exception e) {
                    AppLog.error(TAG, "entryRemoved: error. " + e.toString());
                }
            }
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public static void clearCache() {
        cache.evictAll();
    }

    /**
     * ビットマップを取り出す
     * @param key
     * @return ビットマップ。なければnull。
     */
    public static Bitmap getBitmap(String key) {
        Bitmap bitmap = cache.get(key);
        // A recycled entry can no longer be drawn, so it is dropped and reported as a miss.
        if (bitmap == null || bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }

        return bitmap;
    }

    private static int calcCacheSize() {
        int memoryClass = DeviceInfo.getMemoryClass2();
        // メモリクラス(MB)の4%をキャッシュサイズにする
        int size = (int) (memoryClass * 1024L * 1024 * 4 / 100);

        // Example: a memory class of 64 gives 64 MiB * 4 / 100 = 2684354 bytes. A zero or negative
        // class falls back to 1 MiB.
        if (size <= 0) {
            size = 1024 * 1024;
        }

        AppLog.verbose(TAG, "calcCacheSize: " + memoryClass + " " + size);
        return size;
    }

    public static void init(Context context) {
        if (cache != null) {
            clearCache();
        } else {
            cache = new BitmapLruCache(calcCacheSize());
        }
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        // A usable existing entry is kept, and the new bitmap is neither stored nor recycled.
        if (getBitmap(key) != null) {
            return;
        }

        cache.put(key, bitmap);
    }

    public static void removeBitmap(String key) {
        cache.remove(key);
    }
}
