/*
 * Deletes old files from the image, thumbnail and media cache directories in one pass per intent,
 * on the IntentService worker thread. For each directory, onHandleIntent turns the configured
 * maximum age into a cutoff time with ageSince, and cleanDirectory hands every entry to
 * removeFileIfOld, which deletes regular files last modified before that cutoff.
 */
package net.galnorio.janetter.android.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.Date;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.util.AppLog;

public class CacheCleanService extends IntentService {

    private static final String logTag = CacheCleanService.class.getSimpleName();

    public CacheCleanService() {
        // The class name is also the worker thread name passed to IntentService.
        this(logTag);
    }

    private void cleanDirectory(String path, long maxModified) {

        AppLog.debug(logTag, "cleanDir: " + path);
        File directory = new File(path);
        if (directory.exists() == false || directory.isFile()) {
            AppLog.info(logTag, "Dirctory is invalid. " + path);
            return;
        }

        // ディレクトリ内の対象ファイルを削除
        String[] fileNames = directory.list();
        // list returns null on an I/O error; only top-level entries are visited, and
        // removeFileIfOld skips subdirectories.
        if (fileNames == null) {
            return;
        }
        for (String name : fileNames) {
            if (name == null) {
                continue;
            }
            String filePath = path + "/" + name;
            removeFileIfOld(filePath, maxModified);
        }
    }

    /**
     * Turns a maximum age in milliseconds into a cutoff: with a max age of 86400000 the cutoff is
     * exactly one day before now.
     */
    private long ageSince(long age) {
        return new Date().getTime() - age;
    }

    private void removeFileIfOld(String path, long oldSince) {
        File file = new File(path);
        if (file.exists() == false || file.isFile() == false) {
            AppLog.info(logTag, "File is invalid. " + path);
            return;
        }

        // 最終更新が古いファイルを削除
        if (oldSince > file.lastModified()) {
            boolean ret = file.delete();
            AppLog.debug(logTag, "removeFile done. ret:" + ret + " file:" + path);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.info(logTag, "onHandleIntent: start");

        cleanDirectory(AppSettings.getImageCacheDirectory(), ageSince(AppSettings.getImageCacheMaxAge()));
        cleanDirectory(AppSettings.getThumbnailCacheDirectory(), ageSince(AppSettings.getThumbnailCacheMaxAge()));
        cleanDirectory(AppSettings.getMediaCacheDirectory(), ageSince(AppSettings.getMediaCacheMaxAge()));
    }

    public CacheCleanService(String name) {
        super(name);
    }

}
