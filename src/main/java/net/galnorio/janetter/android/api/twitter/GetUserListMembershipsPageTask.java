package net.galnorio.janetter.android.api.twitter;

import twitter4j.PagableResponseList;
import twitter4j.UserList;

/**
 * Passes no member id. count, cursor and filterToOwnedLists go to the library in that order, and
 * the page comes back unmapped.
 */
class GetUserListMembershipsPageTask extends AsyncTwitter2.UserListPageTask {

    final AsyncTwitter2 owner;
    final int count;
    final long cursor;
    final boolean filterToOwnedLists;

    GetUserListMembershipsPageTask(AsyncTwitter2 owner, PagedUserListsListener listener, int count, long cursor, boolean filterToOwnedLists) {
        owner.super(listener);
        this.owner = owner;
        this.count = count;
        this.cursor = cursor;
        this.filterToOwnedLists = filterToOwnedLists;
    }

    @Override
    protected PagableResponseList<UserList> callApi() throws Exception {
        return owner.twitter.getUserListMemberships(count, cursor, filterToOwnedLists);
    }
}
