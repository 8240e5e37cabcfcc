/*
 * Pages through a user's friends in two asynchronous stages: loadUserIds fetches one cursor page
 * of ids, then loadUserItems looks up profiles for the next batch of up to 100 ids and appends
 * them to the adapter in id order. The fields userIds, index and nextCursor carry state between
 * these steps. index walks the current id page and becomes -1 once it is used up, while nextCursor
 * selects the next id page. onAllLoaded picks the next stage, and the list is marked complete once
 * both page and cursor are exhausted.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.UserListAdapter2;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.IdsListener;
import net.galnorio.janetter.android.api.twitter.UsersListener;
import net.galnorio.janetter.android.fragment.EndlessListFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment.ApiErrorCallback;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;

import twitter4j.IDs;

public class UserListFragment extends EndlessListFragment {
    private static final String TAG = UserListFragment.class.getSimpleName();

    protected UserListAdapter2 userAdapter = null;

    protected String screenName = "";

    /**
     * Ids of the current cursor page; null until the first id response arrives.
     */
    protected long[] userIds;

    /**
     * Position of the next id in userIds to look up; -1 means the current page is fully consumed.
     */
    protected int index = 0;

    /**
     * -1 asks for the first id page; a value of 0 or less after a response means no more pages
     * remain.
     */
    protected long nextCursor = -1;

    // ///////////////////////
    // Static Methods
    // ///////////////////////

    public static String friendsKey(final long userId) {
        return String.format("%s.%d", "friends", userId);
    }

    // ///////////////////////
    // Instance Methods
    // ///////////////////////

    @Override
    protected ActionList createDialog() {
        return null;
    }

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.friends_contents) + " @" + screenName;
    }

    @Override
    protected void onItemSelected(int position) {
        // Rows are cast to UserProfile; a null row opens nothing.
        UserProfile target = (UserProfile) listView.getItemAtPosition(position);
        if (target != null) {
            openMention(target.getScreenName());
        }
    }

    @Override
    public boolean isUnpinned() {
        return false;
    }

    @Override
    protected void initPaging() {
        // The adapter is created once and reused, so users already loaded stay in the list when
        // paging is initialised again.
        if (userAdapter == null) {
            userAdapter = new UserListAdapter2(getAppContext(), authUserId);
        }
        listView.setAdapter(userAdapter);
    }

    @Override
    protected void restoreParsedUserId(Bundle savedInstanceState) {
        super.restoreParsedUserId(savedInstanceState);
        screenName = savedInstanceState.getString("user_screen_name");
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        // Set timeline empty text.
        setEmptyText(getStringSafe(R.string.empty_followings));
    }

    @Override
    protected void loadNextPage() {
        loadUserIds();
    }

    @Override
    protected void onAllLoaded() {
        // A negative index means the current id page is used up, so a new id page is fetched only
        // while the cursor points to one; otherwise the next batch of the current page is looked
        // up.
        if (index < 0) {
            if (nextCursor > 0) {
                AppLog.verbose(TAG, "onScroll loading ids. mIndex:" + index);
                loadUserIds();
            }
        } else {
            AppLog.verbose(TAG, "onScroll loading user. mIndex:" + index);
            loadUserItems();
        }
    }

    @Override
    public void restoreScrollPosition() {
        // Reset Adapter
        listView.setAdapter(userAdapter);
        super.restoreScrollPosition();
    }

    @Override
    public void reloadContents() {
        // nothing to do.
    }

    // ///////////////////////
    // Item Limit Methods
    // ///////////////////////

    protected long[] nextUserIdBatch() {
        // The batch is always 100 long and unfilled slots stay 0. For 250 ids starting at index 0,
        // successive calls fill 100, 100 and then 50 slots, after which index becomes -1.
        long[] batch = new long[100];
        if (index < 0) {
            return batch;
        }

        final int indices = userIds.length;
        for (int i = 0; i < 100; i++) {
            if (index >= indices) {
                break;
            }

            batch[i] = userIds[index++];
        }

        // This also triggers when the page length is an exact multiple of 100, so a page of 100
        // ids reaches -1 after one call.
        if (index >= indices) {
            index = -1;
        }

        return batch;
    }

    protected void loadUserIds() {
        AppLog.debug(TAG, "loadUserIDs " + nextCursor);

        AsyncTwitter2 asyncTwitter = new AsyncTwitter2(getAppContext(), authUserId);
        asyncTwitter.setListener(new ApiErrorCallback());

        asyncTwitter.getFriendsIds(parsedUserId, nextCursor, new IdsListener() {
            @Override
            public void onIds(IDs ids) {
                // A null id response ends paging: cursor 0 and index -1 keep onAllLoaded from
                // requesting more, and the loading state is cleared because no lookup follows.
                if (ids == null) {
                    nextCursor = 0L;
                    index = -1;
                    clearLoading();
                    return;
                }
                // Each new id page is read from its start.
                index = 0;

                userIds = ids.getIDs();
                nextCursor = ids.getNextCursor();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUserItems();
                    }
                });
            }
        });
    }

    protected void loadUserItems() {
        AppLog.debug(TAG, "loadUserItemList");

        AsyncTwitter2 asyncTwitter = new AsyncTwitter2(getAppContext(), authUserId);
        asyncTwitter.setListener(new ApiErrorCallback());

        final long[] batch = nextUserIdBatch();
        asyncTwitter.lookupUsers(batch, new UsersListener() {
            @Override
            public void onUsers(List<UserProfile> users) {
                if (!isCompleted()) {
                    AppLog.debug(TAG, "loadUserItemList remove LoadingView");
                    removeLoadingFooter();
                }

                // データのローディング終了判定
                if (nextCursor <= 0 && index == -1) {
                    AppLog.debug(TAG, "loadUserItemList data complete.");
                    markLoaded();
                }

                if (users != null) {
                    AppLog.debug(TAG, "loadUserItemList data ok.");

                    // Profiles are rebuilt in the order of the batch ids. Ids with no returned
                    // profile are dropped, and for each id only the first matching profile is
                    // kept.
                    List<UserProfile> aList = new ArrayList<UserProfile>();
                    for (long id : batch) {
                        for (UserProfile item : users) {
                            if (id == item.getId()) {
                                aList.add(item);
                                break;
                            }
                        }
                    }

                    // Add Adapter
                    userAdapter.addUsers(aList);
                    userAdapter.notifyDataSetChanged();
                }
                // Loading is cleared whether or not profiles came back.
                clearLoading();
            }
        });
    }

    // ///////////////////////
    // Helper Methods
    // ///////////////////////

    private void openMention(String screenName) {
        // Screen names shorter than two characters are ignored. The host activity must be a
        // MainActivity for the cast to succeed.
        if (screenName != null && screenName.length() >= 2) {
            MainActivity activity = (MainActivity) getActivity();
            activity.openContentsWithoutBundle(ProfileFragment.buildProfileKey(screenName), authUserId);
        }
    }
}
