/*
 * Receives the URLs that an image upload batch returned, one per stream.
 */
package net.galnorio.janetter.android.api.twitter;

/**
 * アップロード完了のコールバックを受け取るインターフェース。
 */
public interface ImageUploadListener {

    void onUploaded(String[] urls);
}
