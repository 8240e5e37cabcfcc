package net.galnorio.janetter.android.api.twitter;

import java.util.List;

import net.galnorio.janetter.android.model.profile.UserListEntry;

/**
 * リストのコールバックを受け取るインターフェース。
 */
public interface UserListsListener {
    /**
     * onUserLists
     *
     * @param userLists リスト
     */
    void onUserLists(List<UserListEntry> userLists);
}
