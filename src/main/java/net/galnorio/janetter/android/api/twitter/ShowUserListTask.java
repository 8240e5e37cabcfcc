/*
 * Fetches the list listId via the owner's Twitter client; UserListTask maps the UserList with
 * TwitterMappers and passes it to onUserList.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class ShowUserListTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;

    ShowUserListTask(AsyncTwitter2 owner, UserListListener listener, long listId) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.showUserList(listId);
    }
}
