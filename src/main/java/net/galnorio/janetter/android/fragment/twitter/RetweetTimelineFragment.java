/*
 * Shows retweets for the user named in the contents key, loaded through the base activity with the
 * target user id attached. Retweet actions use the signed-in account directly when the viewed user
 * is that account; otherwise they ask which account should act. Refreshing fetches nothing: it
 * completes the refresh at once and shows a deprecation message.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;

import net.galnorio.janetter.android.fragment.BaseTimelineFragment;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.TimelineKey;
import net.galnorio.janetter.android.view.ChangeAccountButton;

public class RetweetTimelineFragment extends BaseTimelineFragment {
	
	private static final String TAG = RetweetTimelineFragment.class.getSimpleName();
	
	private String accountScreenName;

	/**
	 * Returns section 2 of the key via TimelineKey; restoreParsedUserId stores it as the name
	 * shown in the title.
	 */
	public static String stripTypePrefix(String key){
		return TimelineKey.extractSection(key, 2);
	}
	public static String toMentionName(String contents) {
		return "@" + stripTypePrefix(contents);
	}
	
	@Override
	protected void loadTweets(Bundle data) {
		data.putLong("JN_EX_L_TARGET_USER_ID", parsedUserId);
		getBaseActivity().startTimelineUpdate(contentsKey, authUserId, data);
	}
	
	@Override
	protected void showRetweetAccountPicker(final Tweet target){
		// On the signed-in account's own view, a tap toggles: an existing retweet by that account
		// is removed, otherwise one is added. For any other user, an account selector opens and
		// the chosen account is toggled the same way.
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
	
	@Override
	protected void showRetweetOrQuoteAccountPicker(final Tweet target){
		// Same split as the retweet picker, but it opens the retweet-or-quote dialog for the
		// acting account.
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
	
	@Override
	public String getDefaultTitle() {
		String title = getStringSafe(R.string.retweet_timeline);
		// The title gains " @name" only when the viewed user is not the signed-in account.
		if(authUserId == parsedUserId){
			return title;
		}
		else{
			return title + " @" + accountScreenName;
		}
	}
	
	@Override
	protected long getUserId() {
		// Always the first stored account, whatever the key holds.
		return AccountRepository.getFirstAccountId(this.getAppContext());
	}
	
	@Override
	public void refreshData(boolean forceUpdate) {
		// Marks the refresh complete without any request, so the list keeps only what it already
		// had.
		completeRefresh();
		showMessageRes(R.string.deprecated_retweets_timeline);
	}

	@Override
	protected void restoreParsedUserId(Bundle savedInstanceState) {
		super.restoreParsedUserId(savedInstanceState);
		this.accountScreenName = stripTypePrefix(contentsKey);
	}
	
	@Override
	protected boolean isHeaderSkipped() {
		return true;
	}
}
