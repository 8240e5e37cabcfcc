/*
 * Shows a favorites timeline for the user encoded in a key of the form fav.<userId>.<screenName>,
 * which the static helpers build and parse. Loading passes the key, the authenticated account and
 * the target user id to the hosting activity. The title adds the screen name only when the target
 * is not the signed-in user.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.TimelineKey;

public class FavoritesFragment extends BaseTimelineFragment {
    private static final String TAG = FavoritesFragment.class.getSimpleName();

    private String screenName;

    public static String favoritesKey(final long userId, final String screenName) {
        // For example favoritesKey(42, "alice") gives "fav.42.alice".
        return String.format("%s.%d.%s", "fav", userId, screenName);
    }

    public static String formatScreenName(String key) {
        // fav.userId.screenName
        return TimelineKey.extractSection(key, 2);
    }

    public static String mentionName(String key) {
        return "@" + formatScreenName(key);
    }

    @Override
    protected void loadTweets(Bundle savedInstanceState) {
        // The bundle must be non-null here; the target user id is added to it so the timeline
        // update receives whose favorites to fetch.
        savedInstanceState.putLong("JN_EX_L_TARGET_USER_ID", parsedUserId);
        getBaseActivity().startTimelineUpdate(contentsKey, authUserId, savedInstanceState);
    }

    @Override
    public String getDefaultTitle() {
        String base = getStringSafe(R.string.favorites_timeline);
        // When the target differs, the result is the base string followed by " @alice" for a key
        // ending in alice.
        if (authUserId == parsedUserId) {
            // My timeline
            return base;
        } else {
            return base + " @" + screenName;
        }
    }

    @Override
    protected long getUserId() {
        return AccountRepository.getFirstAccountId(getAppContext());
    }

    @Override
    protected void restoreParsedUserId(Bundle savedInstanceState) {
        super.restoreParsedUserId(savedInstanceState);

        // The screen name is taken from the key's screen-name section rather than from the bundle.
        this.screenName = formatScreenName(contentsKey);
    }

    @Override
    protected boolean isHeaderSkipped() {
        return true;
    }
}
