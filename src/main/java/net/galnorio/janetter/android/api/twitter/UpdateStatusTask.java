/*
 * Posts the given StatusUpdate via the owner's Twitter client; StatusTask wraps the returned
 * Status in a Tweet for onStatus, and failures, a 429 rate limit included, go to the owner's error
 * listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Status;
import twitter4j.StatusUpdate;

class UpdateStatusTask extends AsyncTwitter2.StatusTask {
    final AsyncTwitter2 owner;
    final StatusUpdate update;

    UpdateStatusTask(AsyncTwitter2 owner, StatusListener listener, StatusUpdate update) {
        owner.super(listener);
        this.owner = owner;
        this.update = update;
    }

    @Override
    protected Status callApi() throws Exception {
        return owner.twitter.updateStatus(update);
    }
}
