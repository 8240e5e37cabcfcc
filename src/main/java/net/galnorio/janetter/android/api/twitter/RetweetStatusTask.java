/*
 * Retweets statusId via the owner's Twitter client; StatusTask wraps the Status the call returns
 * in a Tweet for onStatus, or passes null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Status;

class RetweetStatusTask extends AsyncTwitter2.StatusTask {
    final AsyncTwitter2 owner;
    final long statusId;

    RetweetStatusTask(AsyncTwitter2 owner, StatusListener listener, long statusId) {
        owner.super(listener);
        this.owner = owner;
        this.statusId = statusId;
    }

    @Override
    protected Status callApi() throws Exception {
        return owner.twitter.retweetStatus(statusId);
    }
}
