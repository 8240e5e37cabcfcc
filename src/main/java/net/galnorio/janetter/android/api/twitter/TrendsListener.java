package net.galnorio.janetter.android.api.twitter;

import twitter4j.Trends;

/**
 * トレンドイベントのコールバックを受け取るインターフェース。
 */
public interface TrendsListener {

    /**
     * onTrends
     * @param trends トレンド
     */
    void onTrends(Trends trends);
}
