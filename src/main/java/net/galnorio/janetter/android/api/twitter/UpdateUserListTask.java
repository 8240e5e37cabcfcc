/*
 * Changes the name, visibility flag and description of the list listId in one call to the owner's
 * Twitter client; UserListTask maps the returned UserList with TwitterMappers and passes it to
 * onUserList, null staying null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class UpdateUserListTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;
    final String name;
    final boolean isPublic;
    final String description;

    UpdateUserListTask(AsyncTwitter2 owner, UserListListener listener, long listId, String name, boolean isPublic, String description) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
        this.name = name;
        this.isPublic = isPublic;
        this.description = description;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.updateUserList(listId, name, isPublic, description);
    }
}
