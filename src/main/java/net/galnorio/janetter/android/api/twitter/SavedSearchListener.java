package net.galnorio.janetter.android.api.twitter;

import net.galnorio.janetter.android.model.profile.SavedSearchEntry;

/**
 * 1つの保存された検索のコールバックを受け取るインターフェース。
 */
public interface SavedSearchListener {
    /**
     * onSavedSearch
     * @param savedSearch 保存された検索
     */
    void onSavedSearch(SavedSearchEntry savedSearch);
}
