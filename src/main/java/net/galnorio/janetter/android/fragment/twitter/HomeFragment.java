/*
 * Shows the home timeline under the key home.<userId>, loaded through the hosting activity with
 * the authenticated account. Resuming calls fetchTweetsBeforeFirst and pausing calls
 * fetchNewerTweets, and the title is the fixed home string.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.pro.R;

public class HomeFragment extends BaseTimelineFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Key of the home timeline contents.
     */
    public static String homeKey(final long userId) {
        // For example homeKey(42) gives "home.42".
        return String.format("%s.%d", "home", userId);
    }

    @Override
    protected void loadTweets(Bundle savedInstanceState) {
        getBaseActivity().startTimelineUpdate(contentsKey, authUserId, savedInstanceState);
    }

    @Override
    protected void onResumeExtra() {
        fetchTweetsBeforeFirst();
    }

    @Override
    protected void onPauseExtra() {
        fetchNewerTweets();
    }

    @Override
    public String getDefaultTitle() {
        return getStringSafe(R.string.home);
    }
}
