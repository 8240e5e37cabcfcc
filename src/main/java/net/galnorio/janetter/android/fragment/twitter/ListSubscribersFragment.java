/*
 * Reuses the list-members screen for a list's subscribers: only the title, the empty text, the key
 * prefix and the endpoint change. Paging, cursor handling and result display all go through the
 * inherited adapter and usersCallback.
 */
package net.galnorio.janetter.android.fragment.twitter;

import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.fragment.TweetActionFragment.ApiErrorCallback;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;

public class ListSubscribersFragment extends ListMembersFragment {
    private static final String logTag = ListSubscribersFragment.class.getSimpleName();

    /**
     * This static method hides the parent's membersKey; 42 gives "list_subscribers.42".
     */
    public static String membersKey(long listId) {
        return String.format("%s.%d", "list_subscribers", listId);
    }

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.list_followers);
    }

    @Override
    protected void initializeView() {
        super.initializeView();

        // Runs after the parent's version, so this text replaces the members empty text set there.
        setEmptyText(getStringSafe(R.string.empty_list_subscribers));
    }

    @Override
    protected void loadUsers() {
        AppLog.debug(logTag, "loadUsers " + nextCursor);

        final AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), authUserId);
        api.setListener(new ApiErrorCallback());

        // Uses the same cursor and the inherited callback, so pages are appended and paging ends
        // exactly as they do for members.
        api.getUserListSubscribers(listId, nextCursor, usersCallback);

    }


}
