/*
 * Looks up all ids in userIds with one call to the owner's Twitter client; UsersTask wraps each
 * returned User in a UserProfile for onUsers.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.ResponseList;
import twitter4j.User;

class LookupUsersTask extends AsyncTwitter2.UsersTask {
    final AsyncTwitter2 owner;
    final long[] userIds;

    LookupUsersTask(AsyncTwitter2 owner, UsersListener listener, long[] userIds) {
        owner.super(listener);
        this.owner = owner;
        this.userIds = userIds;
    }

    @Override
    protected ResponseList<User> callApi() throws Exception {
        return owner.twitter.lookupUsers(userIds);
    }
}
