/*
 * Deletes a file or a whole directory tree depth-first, removing children before their parent
 * because File.delete fails on a non-empty directory. A target that does not exist is left as is.
 */
package net.galnorio.janetter.android.util;

import java.io.File;

public class FileUtils {
    private final static String TAG = "e";

    /**
     * ディレクトリまたは、ファイルを再帰的に削除する。
     *
     * @param target ターゲットのFileオブジェクト
     */
    public static void deleteRecursively(File target) {

        AppLog.debug(TAG, "cleanDir: start. " + target.toString());

        if (!target.exists()) {
            // 今のところはなにもしない
            return;
        }

        // ファイルであれば削除
        if (target.isFile()) {
            target.delete();
            AppLog.debug(TAG, "cleanDir: file delete. " + target.toString());
            return;
        }

        // 再帰的にファイルを削除
        for (String fileName : target.list()) {
            if (fileName == null) {
                continue;
            }

            // Each child recurses here. Results of delete are ignored, so a failure leaves the
            // entry behind without any signal.
            deleteRecursively(new File(target.toString(), fileName));
        }

        // 自身を削除
        target.delete();

        AppLog.debug(TAG, "cleanDir: done. " + target.toString());
    }

}
