/*
 * Removes the favorite on statusId via the owner's Twitter client; StatusTask wraps the returned
 * Status in a Tweet for onStatus, null staying null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Status;

class DestroyFavoriteTask extends AsyncTwitter2.StatusTask {
    final AsyncTwitter2 owner;
    final long statusId;

    DestroyFavoriteTask(AsyncTwitter2 owner, StatusListener listener, long statusId) {
        owner.super(listener);
        this.owner = owner;
        this.statusId = statusId;
    }

    @Override
    protected Status callApi() throws Exception {
        return owner.twitter.destroyFavorite(statusId);
    }
}
