/*
 * Same request as GetUserListMembershipsPageTask without the filter flag: one page of the lists
 * userId belongs to, from cursor, passed unconverted to onPagedUserLists.
 */
package net.galnorio.janetter.android.api.twitter;

import twitter4j.PagableResponseList;
import twitter4j.UserList;

class GetUserListMembershipsTask extends AsyncTwitter2.UserListPageTask {

    final AsyncTwitter2 owner;
    final long userId;
    final long cursor;

    GetUserListMembershipsTask(AsyncTwitter2 owner, PagedUserListsListener listener, long userId, long cursor) {
        owner.super(listener);
        this.owner = owner;
        this.userId = userId;
        this.cursor = cursor;
    }

    @Override
    protected PagableResponseList<UserList> callApi() throws Exception {
        return owner.twitter.getUserListMemberships(userId, cursor);
    }
}
