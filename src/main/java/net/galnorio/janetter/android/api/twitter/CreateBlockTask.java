/*
 * Blocks the user userId via the owner's shared Twitter client; UserTask wraps the returned User
 * in a UserProfile for onUser, and failures go to the owner's error listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.User;

class CreateBlockTask extends AsyncTwitter2.UserTask {
    final AsyncTwitter2 owner;
    final long userId;

    CreateBlockTask(AsyncTwitter2 owner, UserListener listener, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    protected User callApi() throws Exception {
        return owner.twitter.createBlock(userId);
    }
}
