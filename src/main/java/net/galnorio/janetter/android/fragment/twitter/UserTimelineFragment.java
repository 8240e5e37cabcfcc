/*
 * Shows one user's timeline, keyed "user.<accountId>.<screenName>". Loading passes the parsed user
 * id to the base activity, and the screen name from the key feeds the title. Retweet actions go
 * straight to the signed-in account when it is the viewed user, and otherwise open an account
 * selector limited by the parsed user id.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.view.ChangeAccountButton;

public class UserTimelineFragment extends BaseTimelineFragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = UserTimelineFragment.class.getSimpleName();

	private String screenName;
	
	/**
	 * (7, "alice") gives "user.7.alice".
	 */
	public static String makeUserKey(long accountId, String screenName) {
		return String.format("%s.%d.%s", "user", accountId, screenName);
	}

	/**
	 * Returns section 2 of the key via TimelineKey; restoreParsedUserId stores it as screenName.
	 */
	public static String stripTypePrefix(String key){
		return TimelineKey.extractSection(key, 2);
	}
	public static String toMentionName(String contents) {
		return "@" + stripTypePrefix(contents);
	}
	
	/**
	 * Supplies the timeline owner under JN_EX_L_TARGET_USER_ID alongside the contents key.
	 */
	@Override
	protected void loadTweets(Bundle data) {

		data.putLong("JN_EX_L_TARGET_USER_ID", parsedUserId);
		getBaseActivity().startTimelineUpdate(contentsKey, authUserId, data);
	}
	
	/**
	 * On the signed-in account's own timeline, a tap toggles that account's retweet. For any other
	 * user, the selected account's retweet is removed if present and added otherwise.
	 */
	@Override
	protected void showRetweetAccountPicker(final Tweet target){
		if(authUserId == parsedUserId){
			if(target.isRetweetedBy(authUserId)){
				removeRetweetCurrent(target);
			}
			else {
				addRetweet(target, authUserId);
			}
		}
		else{
			getBaseActivity().showUserAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
				
				@Override
				public void onAccountSelected(long accountId) {
					if(target.isRetweetedBy(accountId)){
						removeRetweet(target, accountId);
					}
					else {
						addRetweet(target, accountId);
					}
				}
			}, parsedUserId, getStringSafe(R.string.select_retweet_account));
		}
	}
	
	/**
	 * Same split as the retweet picker, but it opens the retweet-or-quote dialog for the acting
	 * account.
	 */
	@Override
	protected void showRetweetOrQuoteAccountPicker(final Tweet target){
		if(authUserId == parsedUserId){
			showRetweetDialog(target, authUserId);	
		}
		else{
			getBaseActivity().showUserAccountSelector(new ChangeAccountButton.OnAccountSelectedListener() {
				
				@Override
				public void onAccountSelected(long accountId) {
					showRetweetDialog(target, accountId);
				}
			}, parsedUserId, getStringSafe(R.string.select_retweet_or_quote_account));
		}
	}
	
	/**
	 * The title appends " @" and the screen name only when the viewed user differs from the
	 * signed-in account.
	 */
	@Override
	public String getDefaultTitle() {
		String title = getStringSafe(R.string.user_timeline);
		if(authUserId == parsedUserId){
			return title;
		}
		else{
			return title + " @" + screenName;
		}
	}
	
	@Override
	protected void restoreParsedUserId(Bundle savedInstanceState) {
		super.restoreParsedUserId(savedInstanceState);
		this.screenName = stripTypePrefix(contentsKey);
	}
	
	@Override
	protected boolean isHeaderSkipped() {
		return true;
	}
}
