/*
 * Unsubscribes the account from the list listId via the owner's Twitter client; UserListTask maps
 * the returned UserList and passes it to onUserList, or passes null.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.UserList;

class DestroyUserListSubscriptionTask extends AsyncTwitter2.UserListTask {
    final AsyncTwitter2 owner;
    final long listId;

    DestroyUserListSubscriptionTask(AsyncTwitter2 owner, UserListListener listener, long listId) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
    }

    @Override
    protected UserList callApi() throws Exception {
        return owner.twitter.destroyUserListSubscription(listId);
    }
}
