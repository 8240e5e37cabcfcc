/*
 * Shows the members of one list as an endless, cursor-paged list of user profiles; tapping a row
 * opens that user's profile. The list id is parsed from the contents key when the arguments are
 * restored. Each page request passes the stored cursor to getUserListMembers together with the
 * shared usersCallback. That callback appends the page to the adapter, stores the next cursor and
 * marks the list loaded once the response reports no further page, so loadNextPage and onAllLoaded
 * both just fetch from the current cursor.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.adapter.UserListAdapter2;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.Callback;
import net.galnorio.janetter.android.api.twitter.TwitterMappers;
import net.galnorio.janetter.android.fragment.EndlessListFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment.ApiErrorCallback;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.TimelineKey;

import twitter4j.PagableResponseList;
import twitter4j.User;

public class ListMembersFragment extends EndlessListFragment {
    private static final String logTag = ListMembersFragment.class.getSimpleName();

    /**
     * Builds keys of the form "list_members.<listId>"; for example, 42 gives "list_members.42".
     */
    public static String membersKey(long listId) {
        return String.format("%s.%d", "list_members", listId);
    }

    protected long listId = -1;
    protected UserListAdapter2 adapter = null;
    /**
     * Paging cursor, starting at -1, which asks for the first page in the Twitter cursor scheme.
     * Each response replaces it with that response's next cursor.
     */
    protected long nextCursor = -1;

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.list_members);
    }

    @Override
    protected void onItemSelected(int position) {
        // Rows hold UserProfile items; a position without an item returns without opening
        // anything.
        final UserProfile user = (UserProfile) listView.getItemAtPosition(position);
        if (user == null) return;

        final String key = ProfileFragment.buildProfileKey(user.getScreenName());
        openUser(key);
    }

    @Override
    protected void initializeView() {
        super.initializeView();

        setEmptyText(getStringSafe(R.string.empty_list_members));
    }

    @Override
    protected void initPaging() {
        if (adapter == null) {
            // The adapter is created only once, so members already loaded are kept; it is attached
            // again to whichever list view currently exists.
            adapter = new UserListAdapter2(getAppContext(), authUserId);
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected void restoreParsedUserId(Bundle args) {
        super.restoreParsedUserId(args);
        // The list id is parsed from the id part of contentsKey after the superclass restore has
        // run.
        listId = TimelineKey.parseIdPart(contentsKey);
    }

    @Override
    protected void loadNextPage() {
        loadUsers();
    }

    @Override
    protected void onAllLoaded() {
        loadUsers();
    }

    @Override
    public void restoreScrollPosition() {
        // The kept adapter is attached to the current list view before the superclass restores the
        // scroll position.
        listView.setAdapter(adapter);

        super.restoreScrollPosition();
    }

    /**
     * Shared by every page request, including the subscriber requests made by the subclass through
     * the inherited field.
     */
    protected final Callback<PagableResponseList<User>> usersCallback = new Callback<PagableResponseList<User>>() {
        @Override
        public void onResult(PagableResponseList<User> users) {
            // The loading footer is removed only while paging has not been marked complete.
            if (!isCompleted()) {
                AppLog.debug(logTag, "loadUsers remove LoadingView");
                removeLoadingFooter();
            }

            if (users != null) {
                AppLog.debug(logTag, "loadUsers data ok.");

                // When hasNext is false, paging is marked loaded and no further page follows, but
                // the cursor is still stored.
                if (!users.hasNext()) markLoaded();
                nextCursor = users.getNextCursor();

                adapter.addUsers(TwitterMappers.toUserModels(users));
                adapter.notifyDataSetChanged();
            }

            // Runs even when users is null, so a failed request does not leave the fragment in the
            // loading state.
            clearLoading();
        }
    };


    protected void loadUsers() {
        AppLog.debug(logTag, "loadUsers " + nextCursor);

        // Each request builds a new client with the API error listener; subclasses override this
        // method to call another endpoint while reusing usersCallback.
        final AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), authUserId);
        api.setListener(new ApiErrorCallback());

        api.getUserListMembers(listId, nextCursor, usersCallback);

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

}
