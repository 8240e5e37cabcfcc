package net.galnorio.janetter.android.api.twitter;

import net.galnorio.janetter.android.model.profile.DirectMessageEntry;

/**
 * ダイレクトメッセージのコールバックを受け取るインターフェース。
 */
public interface DirectMessagesListener {
    /**
     * onDirectMessage
     * @param entry ダイレクトメッセージ
     */
    void onDirectMessage(DirectMessageEntry entry);
}
