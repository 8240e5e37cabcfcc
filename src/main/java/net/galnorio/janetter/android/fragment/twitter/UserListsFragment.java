/*
 * Shows a user's lists in a sectioned adapter, loaded in one request without paging, and offers a
 * menu action that opens the list editor. When the viewed user is the auth user, the lists are
 * treated as its own. In that case their sections are shown, each resume notifies the callback
 * that the lists changed, and a reload rebuilds the adapter from ListRepository instead of the
 * network. Opening the editor or an entry requests a reload on resume, and pendingEdit makes the
 * next reload also send onListsChanged once.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.galnorio.janetter.android.activity.ListEditActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.SectionedUserListAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.UserListsListener;
import net.galnorio.janetter.android.fragment.ItemListFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment.ApiErrorCallback;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;

public class UserListsFragment extends ItemListFragment {
    private static final String logTag = UserListsFragment.class.getSimpleName();

    /**
     * Builds keys of the form "lists.<userId>"; for example, 7 gives "lists.7".
     */
    public static String listsKey(long userId) {
        return String.format("%s.%d", "lists", userId);
    }

    protected SectionedUserListAdapter adapter = null;
    protected String screenName;
    /**
     * Set in restoreParsedUserId when authUserId equals parsedUserId.
     */
    protected boolean isOwnLists = false;
    /**
     * Set just before the editor starts and cleared in onReloadRequested right after the callback
     * is notified.
     */
    protected boolean pendingEdit = false;

    @Override
    public void reloadContents() { }

    @Override
    protected void updateHeaderImage() {
        showHeaderBackground();
    }

    @Override
    protected ActionList createDialog() {
        final ActionList actions = new ActionList();

        actions.add(getString(R.string.list_new_edit), new Runnable() {
            @Override
            public void run() {
                openListEditor();
            }
        });

        return actions;
    }

    private void openListEditor() {
        // The reload is requested before the editor activity starts, so coming back to this
        // fragment triggers onReloadRequested.
        requestReloadOnResume();
        pendingEdit = true;
        final Intent intent = new Intent(getActivity(), ListEditActivity.class);
        final Bundle extras = new Bundle();
        extras.putLong("JN_EX_L_AUTH_USER_ID", authUserId);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public String getDefaultTitle() {
        String title = getStringSafe(R.string.lists_contents);
        title += " @" + screenName;
        return title;
    }

    @Override
    protected void onItemSelected(int position) {
        // Entries are looked up through the adapter, and a position with no entry returns without
        // opening anything.
        final UserListEntry listItem = adapter.getUser(position);
        if (listItem == null) return;

        // Requests a reload so that own lists are rebuilt from the repository when the user comes
        // back from the description screen.
        requestReloadOnResume();
        final Bundle extras = new Bundle();
        extras.putLong("CPKEY_L_AUTH_USER_ID", authUserId);
        extras.putString("CPKEY_S_LIST_ITEM_JSON", JsonHelper.toJson(listItem));

        final String key = ListDescriptionFragment.getDescriptionKey(listItem.id);
        ((MainActivity) getActivity()).openContents(key, authUserId, extras);
    }

    @Override
    protected void clearLoading() {
        // The footer is removed on every clear, since this screen loads everything in a single
        // request.
        super.clearLoading();

        removeLoadingFooter();
    }


    @Override
    protected void loadData() {
        AppLog.debug(logTag, "load");

        final AsyncTwitter2 twitter = new AsyncTwitter2(getAppContext(), authUserId);
        twitter.setListener(new ApiErrorCallback());

        // A single request returns all lists. markLoaded runs only when the result is non-null,
        // while clearLoading runs in every case.
        twitter.getUserLists(parsedUserId, new UserListsListener() {
            @Override
            public void onUserLists(List<UserListEntry> lists) {
                if (lists != null) {
                    AppLog.debug(logTag, "load data ok.");
                    adapter.buildItems(lists);
                    adapter.notifyDataSetChanged();
                    markLoaded();
                }

                clearLoading();
            }

        });
    }

    @Override
    protected void initPaging() {
        if (adapter == null) {
            // The adapter is keyed by the viewed user's id. Section visibility is set only once,
            // when the adapter is created, so isOwnLists must already be set when this runs.
            adapter = new SectionedUserListAdapter(getAppContext(), parsedUserId);

            adapter.setSectionsVisible(isOwnLists, true, true);
        }

        listView.setAdapter(adapter);
    }

    @Override
    public boolean isUnpinned() {
        return false;
    }

    @Override
    protected void restoreParsedUserId(Bundle args) {
        super.restoreParsedUserId(args);
        screenName = args.getString("user_screen_name");
        // For example, viewing one's own lists gives equal ids, and so isOwnLists is true.
        isOwnLists = authUserId == parsedUserId;
    }

    @Override
    protected void initializeView() {
        super.initializeView();

        setEmptyText(getStringSafe(R.string.empty_lists));
    }

    @Override
    public void onResume() {
        AppLog.debug(logTag, "onResume: " + contentsKey);

        // For own lists, onListsChanged fires after every resume, not only after an edit.
        super.onResume();

        if (isOwnLists) {
            callback.onListsChanged();
        }
    }

    @Override
    public void restoreScrollPosition() {
        // The kept adapter is attached to the current list view before the superclass restores the
        // position.
        listView.setAdapter(adapter);

        super.restoreScrollPosition();
    }

    @Override
    protected void onReloadRequested() {
        // ユーザーの自分リストのみリロードする
        if (isOwnLists) {
            reloadLists();
        }

        // This notification can happen even when the lists are not the user's own; the flag is
        // cleared first, so it fires only once for each editor launch.
        if (pendingEdit) {
            pendingEdit = false;
            callback.onListsChanged();
        }
    }

    private void reloadLists() {
        // The adapter is rebuilt from the lists stored for authUserId without any network call,
        // after its ids are cleared.
        adapter.clearIds();
        adapter.buildItems(ListRepository.loadAllLists(getAppContext(), authUserId));
        adapter.notifyDataSetChanged();
    }


}
