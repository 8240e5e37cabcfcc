package net.galnorio.janetter.android.api.twitter;

import twitter4j.PagableResponseList;
import twitter4j.UserList;

/**
 * ユーザーリスト一覧のコールバックを受け取るインターフェース。
 */
public interface PagedUserListsListener {
    /**
     * onPagedUserLists
     * @param userLists ユーザーリスト一覧
     */
    void onPagedUserLists(PagableResponseList<UserList> userLists);
}
