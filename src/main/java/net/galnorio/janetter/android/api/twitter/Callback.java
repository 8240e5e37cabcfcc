/*
 * Single-method callback that delivers one result of type T.
 */
package net.galnorio.janetter.android.api.twitter;

/**
 * Twitterのイベントハンドリングのコールバックを受け取るインターフェース。
 */
public interface Callback<T> {
    public void onResult(T result);
}
