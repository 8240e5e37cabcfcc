package net.galnorio.janetter.android.api.twitter;

import net.galnorio.janetter.android.model.profile.Tweet;

/**
 * ステータス（ツイート）のコールバックを受け取るインターフェース。
 */
public interface StatusListener {
    /**
     * onStatus
     * @param status ステータス（ツイート）
     */
    void onStatus(Tweet status);
}
