/*
 * Adds the user userId to the list listId via the owner's Twitter client; the returned UserList is
 * mapped by TwitterMappers inside UserListTask and passed to onUserList.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class CreateUserListMemberTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;
    final long userId;

    CreateUserListMemberTask(AsyncTwitter2 owner, UserListListener listener, long listId, long userId) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
        this.userId = userId;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.createUserListMember(listId, userId);
    }
}
