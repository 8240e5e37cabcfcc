package net.galnorio.janetter.android.api.twitter;

import twitter4j.AccountSettings;

/**
 * アカウント設定のコールバックを受け取るインターフェース。
 */
public interface AccountSettingsListener {
    /**
     * onAccountSettings
     *
     * @param settings アカウント設定
     */
    void onAccountSettings(AccountSettings settings);
}
