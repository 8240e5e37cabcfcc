/*
 * Mentions timeline for one account. Loads go through the base activity's timeline update for this
 * contents key; on resume the fragment fetches tweets before the first one shown, and on pause it
 * fetches newer ones.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.pro.R;

public class MentionsFragment extends BaseTimelineFragment {
    private static final String logTag = MentionsFragment.class.getSimpleName();

    /**
     * Builds keys of the form "mention.<userId>"; for example, 5 gives "mention.5".
     */
    public static String mentionsKey(long userId) {
        return String.format("%s.%d", "mention", userId);
    }

    private boolean mentionsLoaded = false;

    @Override
    protected void loadTweets(Bundle extras) {
        getBaseActivity().startTimelineUpdate(contentsKey, authUserId, extras);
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
        return getStringSafe(R.string.mention);
    }

}
