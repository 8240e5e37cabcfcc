/*
 * Fetches one page of the lists that listMemberId belongs to, starting at cursor, via the owner's
 * Twitter client; UserListPageTask delivers it to onPagedUserLists.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.PagableResponseList;
import twitter4j.UserList;

/**
 * listMemberId, cursor and filterToOwnedLists go to the library in that order, and the page comes
 * back unmapped.
 */
class GetUserListMembershipsPageTask extends AsyncTwitter2.UserListPageTask {

    final AsyncTwitter2 owner;
    final long listMemberId;
    final long cursor;
    final boolean filterToOwnedLists;

    GetUserListMembershipsPageTask(AsyncTwitter2 owner, PagedUserListsListener listener, long listMemberId, long cursor, boolean filterToOwnedLists) {
        // The qualified super call binds the task to owner, so errors it raises are reported to
        // the listener set on that owner with setListener.
        owner.super(listener);
        this.owner = owner;
        this.listMemberId = listMemberId;
        this.cursor = cursor;
        this.filterToOwnedLists = filterToOwnedLists;
    }

    @Override
    protected PagableResponseList<UserList> callApi() throws Exception {
        return owner.twitter.getUserListMemberships(listMemberId, cursor, filterToOwnedLists);
    }
}
