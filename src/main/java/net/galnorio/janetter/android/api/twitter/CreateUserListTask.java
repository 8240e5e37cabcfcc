/*
 * Creates a list with the given name, visibility flag and description in one call to the owner's
 * Twitter client; the returned UserList is mapped by TwitterMappers inside UserListTask and
 * delivered to onUserList.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class CreateUserListTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final String name;
    final boolean isPublic;
    final String description;

    CreateUserListTask(AsyncTwitter2 owner, UserListListener listener, String name, boolean isPublic, String description) {
        owner.super(listener);
        this.owner = owner;
        this.name = name;
        this.isPublic = isPublic;
        this.description = description;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.createUserList(name, isPublic, description);
    }
}
