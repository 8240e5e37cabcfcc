/*
 * Reads the account settings via the owner's Twitter client and hands the AccountSettings object,
 * unconverted, to onAccountSettings.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.AccountSettings;

class GetAccountSettingsTask extends AsyncTwitter2.AccountSettingsTask {

    final AsyncTwitter2 owner;

    GetAccountSettingsTask(AsyncTwitter2 owner, AccountSettingsListener listener) {
        owner.super(listener);
        this.owner = owner;
    }

    @Override
    protected AccountSettings callApi() throws Exception {
        return owner.twitter.getAccountSettings();
    }
}
