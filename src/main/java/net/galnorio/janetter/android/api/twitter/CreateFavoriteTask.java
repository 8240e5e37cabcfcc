/*
 * Favorites the status statusId via the owner's Twitter client; StatusTask wraps the returned
 * Status in a Tweet for onStatus, and failures go to the owner's error listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.Status;

class CreateFavoriteTask extends AsyncTwitter2.StatusTask {
    final AsyncTwitter2 owner;
    final long statusId;

    CreateFavoriteTask(AsyncTwitter2 owner, StatusListener listener, long statusId) {
        owner.super(listener);
        this.owner = owner;
        this.statusId = statusId;
    }

    @Override
    protected Status callApi() throws Exception {
        return owner.twitter.createFavorite(statusId);
    }
}
