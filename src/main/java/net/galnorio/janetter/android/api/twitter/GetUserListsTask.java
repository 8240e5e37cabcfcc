/*
 * Fetches the lists of userId via the owner's Twitter client; UserListsTask maps them with
 * TwitterMappers and passes an empty list to onUserLists when the reply is null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.ResponseList;
import twitter4j.UserList;

class GetUserListsTask extends AsyncTwitter2.UserListsTask {

    final AsyncTwitter2 owner;
    final long userId;

    GetUserListsTask(AsyncTwitter2 owner, UserListsListener listener, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    protected ResponseList<UserList> callApi() throws Exception {
        return owner.twitter.getUserLists(userId);
    }
}
