/*
 * Fetches the status statusId via the owner's Twitter client; StatusTask wraps it in a Tweet for
 * onStatus, or passes null when the reply is null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Status;

class ShowStatusTask extends AsyncTwitter2.StatusTask {
    final AsyncTwitter2 owner;
    final long statusId;

    ShowStatusTask(AsyncTwitter2 owner, StatusListener listener, long statusId) {
        owner.super(listener);
        this.owner = owner;
        this.statusId = statusId;
    }

    @Override
    protected Status callApi() throws Exception {
        return owner.twitter.showStatus(statusId);
    }
}
