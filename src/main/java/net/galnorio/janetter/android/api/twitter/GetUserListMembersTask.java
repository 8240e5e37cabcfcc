/*
 * Fetches one page of members of the list listId at cursor and hands the raw PagableResponseList
 * to the Callback; as a CallbackTask it overrides fetch() itself, and failures with no positive
 * status code reach onErrorWithMessage.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.PagableResponseList;
import twitter4j.User;

class GetUserListMembersTask extends AsyncTwitter2.CallbackTask<PagableResponseList<User>> {

    final AsyncTwitter2 owner;
    final long listId;
    final long cursor;
    GetUserListMembersTask(AsyncTwitter2 owner, Callback<PagableResponseList<User>> listener, long listId, long cursor) {
        owner.super(listener);
        this.owner = owner;
        this.listId = listId;
        this.cursor = cursor;
    }

    @Override
    protected PagableResponseList<User> fetch() throws Exception {
        return owner.twitter.getUserListMembers(listId, cursor);
    }
}
