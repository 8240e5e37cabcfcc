/*
 * Timeline keyed by makeRetweetedKey. It loads by handing the contents key and the signed-in
 * account to the base activity with no extra parameters, skips the header, and uses the first
 * stored account as its user id.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.pro.R;

public class RetweetedTimelineFragment extends BaseTimelineFragment {
	
	private static final String TAG = RetweetedTimelineFragment.class.getSimpleName();

	public RetweetedTimelineFragment() {
	}
	
	/**
	 * Account 5 gives "rt_of_me.5".
	 */
	public static String makeRetweetedKey(long accountId) {
		return String.format("%s.%d", "rt_of_me", accountId);
	}

	@Override
	protected void loadTweets(Bundle data) {
		getBaseActivity().startTimelineUpdate(contentsKey, authUserId, data);
	}
	
	@Override
	public String getDefaultTitle() {
		return getStringSafe(R.string.retweeted_timeline);
	}
	
	@Override
	protected long getUserId() {
		return AccountRepository.getFirstAccountId(this.getAppContext());
	}
	
	@Override
	protected boolean isHeaderSkipped() {
		return true;
	}
}
