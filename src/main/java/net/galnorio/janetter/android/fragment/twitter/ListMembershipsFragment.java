/*
 * Shows the lists a user has been added to, as an endless, cursor-paged list; tapping an entry
 * opens that list's description screen. Each page fetch calls getUserListMemberships with the
 * parsed user id and the current cursor. A new listener per call wraps each returned UserList in a
 * UserListEntry, appends them to the adapter and stores the next cursor. Paging ends once the
 * returned cursor is zero or less. The screen name shown in the title comes from the restored
 * arguments.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.UserListAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.PagedUserListsListener;
import net.galnorio.janetter.android.fragment.EndlessListFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment.ApiErrorCallback;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

import twitter4j.PagableResponseList;
import twitter4j.UserList;

public class ListMembershipsFragment extends EndlessListFragment {
    private static final String logTag = ListMembershipsFragment.class.getSimpleName();

    /**
     * Builds keys of the form "list_memberships.<userId>"; for example, 7 gives
     * "list_memberships.7".
     */
    public static String membershipsKey(long userId) {
        return String.format("%s.%d", "list_memberships", userId);
    }

    protected String screenName;
    protected UserListAdapter adapter = null;
    /**
     * Paging cursor, starting at -1 for the first page and updated from each response.
     */
    protected long nextCursor = -1;

    @Override
    public String getDefaultTitle() {
        String title = getStringSafe(R.string.listed_contents);
        // The screen name restored from the arguments is appended after the localized label with
        // an "@" prefix.
        title += " @" + screenName;
        return title;
    }

    @Override
    protected void onItemSelected(int position) {
        final UserListEntry listItem = (UserListEntry) listView.getItemAtPosition(position);
        if (listItem == null) return;

        // The description screen receives the auth user id and the whole entry serialized as JSON.
        final Bundle extras = new Bundle();
        extras.putLong("CPKEY_L_AUTH_USER_ID", authUserId);
        extras.putString("CPKEY_S_LIST_ITEM_JSON", JsonHelper.toJson(listItem));

        // The contents key is built from the list id, and the host activity must be a MainActivity
        // for the cast to succeed.
        final String key = ListDescriptionFragment.getDescriptionKey(listItem.id);
        ((MainActivity) getActivity()).openContents(key, authUserId, extras);
    }

    @Override
    protected void initializeView() {
        super.initializeView();

        setEmptyText(getStringSafe(R.string.empty_lists));
    }

    @Override
    protected void initPaging() {
        // The adapter is created once and reused, so loaded entries survive view rebuilds.
        if (adapter == null) {
            adapter = new UserListAdapter(getAppContext());
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected void loadNextPage() {
        loadLists();
    }

    @Override
    protected void onAllLoaded() {
        loadLists();
    }

    @Override
    public void restoreScrollPosition() {
        listView.setAdapter(adapter);

        super.restoreScrollPosition();
    }

    protected PagedUserListsListener createListsCallback() {
        // A fresh listener is created for every request instead of a shared field.
        return new PagedUserListsListener() {
            @Override
            public void onPagedUserLists(PagableResponseList<UserList> userLists) {
                if (!isCompleted()) {
                    AppLog.debug(logTag, "load remove LoadingView");
                    removeLoadingFooter();
                }

                if (userLists != null) {
                    AppLog.debug(logTag, "load data ok.");
                    final List<UserListEntry> lists = new ArrayList<>();

                    // Each UserList is converted to a UserListEntry before it is added, since the
                    // adapter holds entries.
                    for (final UserList item : userLists) {
                        lists.add(new UserListEntry(item));
                    }

                    adapter.addAll(lists);
                    adapter.notifyDataSetChanged();

                    // A cursor of 0 means no further page in Twitter's scheme. For example, a
                    // response with cursor 0 calls markLoaded, while a positive cursor is kept for
                    // the next loadLists.
                    nextCursor = userLists.getNextCursor();
                    if (nextCursor <= 0) {
                        markLoaded();
                    }
                }

                // Runs even when userLists is null, so the loading state is cleared after a
                // failure as well.
                clearLoading();
            }
        };
    }

    protected void loadLists() {
        AppLog.debug(logTag, "load");

        final AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new ApiErrorCallback());

        // parsedUserId selects whose memberships are fetched, while authUserId only picks the
        // account that makes the call.
        twitter.getUserListMemberships(parsedUserId, nextCursor, createListsCallback());
    }

    @Override
    public boolean isUnpinned() {
        return false;
    }

    @Override
    protected ActionList createDialog() {
        return null;
    }

    @Override
    public void reloadContents() {
    }

    @Override
    protected void restoreParsedUserId(Bundle args) {
        super.restoreParsedUserId(args);
        // Read after the superclass restore; getDefaultTitle uses this value.
        screenName = args.getString("user_screen_name");
    }

}
