/*
 * Removes the block on userId via the owner's Twitter client; the returned User is wrapped as a
 * UserProfile for onUser, and failures go to the owner's error listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.User;

class DestroyBlockTask extends AsyncTwitter2.UserTask {
    final AsyncTwitter2 owner;
    final long userId;

    DestroyBlockTask(AsyncTwitter2 owner, UserListener listener, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    protected User callApi() throws Exception {
        return owner.twitter.destroyBlock(userId);
    }
}
