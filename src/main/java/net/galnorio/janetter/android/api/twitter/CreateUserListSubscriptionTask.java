/*
 * Subscribes the account to the list listId via the owner's Twitter client; UserListTask maps the
 * returned UserList and hands it to onUserList, or null if none came back.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class CreateUserListSubscriptionTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;

    CreateUserListSubscriptionTask(AsyncTwitter2 owner, UserListListener listener, long listId) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.createUserListSubscription(listId);
    }
}
