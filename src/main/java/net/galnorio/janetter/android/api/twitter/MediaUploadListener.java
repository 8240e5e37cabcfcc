/*
 * Receives the media objects produced by one batch upload.
 */
package net.galnorio.janetter.android.api.twitter;

import java.util.List;

import twitter4j.UploadedMedia;

/**
 * メディアアップロード完了のコールバックを受け取るインターフェース。
 */
public interface MediaUploadListener {

    void onMediaUploaded(List<UploadedMedia> urls);
}
