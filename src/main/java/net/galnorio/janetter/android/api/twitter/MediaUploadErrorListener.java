/*
 * Receives media upload failures. The uploaders shown call only onException and onTwitterError.
 */
package net.galnorio.janetter.android.api.twitter;

/**
 * メディアアップロードイベントのコールバックを受け取るインターフェース。
 */
public interface MediaUploadErrorListener {
    void onProgress(int statusCode, int secondsUntilReset);
    void onException(Exception e);
    void onTwitterError(int statusCode, String errorMessage);
    void onErrorWithMessage(Exception e, String message);
}
