/*
 * Unfollows userId via the owner's Twitter client; UserTask wraps the returned User in a
 * UserProfile for onUser, and errors go to the owner's error listener.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.User;

class DestroyFriendshipTask extends AsyncTwitter2.UserTask {
    final AsyncTwitter2 owner;
    final long userId;

    DestroyFriendshipTask(AsyncTwitter2 owner, UserListener listener, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    protected User callApi() throws Exception {
        return owner.twitter.destroyFriendship(userId);
    }
}
