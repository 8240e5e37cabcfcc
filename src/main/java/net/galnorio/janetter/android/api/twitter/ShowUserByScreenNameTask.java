/*
 * Fetches a user by screenName via the owner's Twitter client; UserTask wraps the User in a
 * UserProfile for onUser, with null passed through unchanged.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.User;

class ShowUserByScreenNameTask extends AsyncTwitter2.UserTask {

    final AsyncTwitter2 owner;
    final String screenName;

    ShowUserByScreenNameTask(AsyncTwitter2 owner, UserListener listener, String screenName) {
        owner.super(listener);
        this.owner = owner;
        this.screenName = screenName;
    }

    @Override
    protected User callApi() throws Exception {
        return owner.twitter.showUser(screenName);
    }
}
