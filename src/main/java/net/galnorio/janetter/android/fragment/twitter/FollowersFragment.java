/*
 * Lists the followers of a user by reusing the two-stage paging of UserListFragment, replacing
 * only the id source with the followers id call. It also supplies its own title and empty-list
 * text. Profile lookup, batching and completion handling are all inherited.
 */
package net.galnorio.janetter.android.fragment.twitter;

import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.IdsListener;
import net.galnorio.janetter.android.fragment.TweetActionFragment.ApiErrorCallback;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;

import twitter4j.IDs;

public class FollowersFragment extends UserListFragment {
    private static final String TAG = FollowersFragment.class.getSimpleName();

    // ///////////////////////
    // Static Methods
    // ///////////////////////

    public static String followersKey(final long userId) {
        // For example followersKey(42) gives "followers.42".
        return String.format("%s.%d", "followers", userId);
    }

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.followers_contents) + " @" + screenName;
    }

    @Override
    protected void initializeView() {
        super.initializeView();

        // Set timeline empty text.
        setEmptyText(getStringSafe(R.string.empty_followers));
    }

    @Override
    protected void loadUserIds() {
        AppLog.debug(TAG, "loadUserIDs " + nextCursor);

        AsyncTwitter2 asyncTwitter = new AsyncTwitter2(getAppContext(), authUserId);
        asyncTwitter.setListener(new ApiErrorCallback());

        asyncTwitter.getFollowersIds(parsedUserId, nextCursor, new IdsListener() {
            @Override
            public void onIds(IDs ids) {
                // The read position is reset before the null check, so after a null response index
                // stays 0 while nextCursor drops to 0, which stops further id pages.
                index = 0;
                if (ids == null) {
                    nextCursor = 0L;
                    return;
                }

                // The new id page replaces the previous one, and its cursor decides whether
                // onAllLoaded may request another page later.
                userIds = ids.getIDs();
                nextCursor = ids.getNextCursor();
                // Lookup of the first batch is posted through the handler instead of being started
                // inside the id callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUserItems();
                    }
                });
            }
        });
    }
}
