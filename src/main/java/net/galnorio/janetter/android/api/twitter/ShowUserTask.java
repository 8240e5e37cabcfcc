/*
 * Fetches the user userId via the owner's Twitter client; UserTask wraps the User in a UserProfile
 * and passes it to onUser.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.User;

class ShowUserTask extends AsyncTwitter2.UserTask {
    final AsyncTwitter2 owner;
    final long userId;

    ShowUserTask(AsyncTwitter2 owner, UserListener listener, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    protected User callApi() throws Exception {
        return owner.twitter.showUser(userId);
    }
}
