/*
 * Fetches one page of the ids userId follows, starting at cursor, via the owner's Twitter client;
 * IdsTask passes the IDs page unconverted to onIds.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.IDs;

class GetFriendsIdsTask extends AsyncTwitter2.IdsTask {

    final AsyncTwitter2 owner;
    final long userId;
    final long cursor;
    GetFriendsIdsTask(AsyncTwitter2 owner, IdsListener listener, long userId, long cursor) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
        this.cursor = cursor;
    }

    @Override
    protected IDs callApi() throws Exception {
        return owner.twitter.getFriendsIDs(userId, cursor);
    }
}
