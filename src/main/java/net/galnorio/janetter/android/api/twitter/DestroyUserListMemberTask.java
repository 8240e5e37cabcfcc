/*
 * Removes the user userId from the list listId via the owner's Twitter client; UserListTask maps
 * the returned UserList with TwitterMappers and passes it to onUserList, null staying null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class DestroyUserListMemberTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;
    final long userId;

    DestroyUserListMemberTask(AsyncTwitter2 owner, UserListListener listener, long listId, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
        this.userId = userId;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.destroyUserListMember(listId, userId);
    }
}
