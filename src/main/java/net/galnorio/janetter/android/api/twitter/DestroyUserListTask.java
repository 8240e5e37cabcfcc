/*
 * Deletes the list listId via the owner's Twitter client; the returned UserList is mapped by
 * UserListTask and delivered to onUserList, or null if none came back.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class DestroyUserListTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;

    DestroyUserListTask(AsyncTwitter2 owner, UserListListener listener, long listId) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.destroyUserList(listId);
    }
}
