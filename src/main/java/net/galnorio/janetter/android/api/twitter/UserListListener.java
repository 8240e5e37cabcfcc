package net.galnorio.janetter.android.api.twitter;

import net.galnorio.janetter.android.model.profile.UserListEntry;

/**
 * リストのコールバックを受け取るインターフェース。
 */
public interface UserListListener {
    /**
     * onUserList
     *
     * @param userList リスト
     */
    void onUserList(UserListEntry userList);
}
