/*
 * Fetches one page of follower ids of userId, starting at cursor, via the owner's Twitter client;
 * IdsTask passes the IDs page unconverted to onIds.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.IDs;

class GetFollowersIdsTask extends AsyncTwitter2.IdsTask {

    final AsyncTwitter2 owner;
    final long userId;
    final long cursor;
    GetFollowersIdsTask(AsyncTwitter2 owner, IdsListener listener, long userId, long cursor) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
        this.cursor = cursor;
    }

    @Override
    protected IDs callApi() throws Exception {
        return owner.twitter.getFollowersIDs(userId, cursor);
    }
}
