/*
 * Shows a reply chain. Starting from the target tweet, it fetches each in-reply-to status one
 * request at a time and appends it below, so the list grows from the newest reply back toward the
 * root. The target tweet comes from saved state as JSON. The walk runs once per adapter, from
 * onActivityCreated; later view recreations reattach the existing adapter. Each fetched tweet
 * replaces targetTweet before the next step, so targetTweet marks how far the walk has reached.
 * Favorite and retweet events update the cached copy under parentContents and refresh matching
 * rows, and the header and footer bars stay hidden while the fragment is shown.
 */
package net.galnorio.janetter.android.fragment.twitter;

import android.os.Bundle;
import android.view.View;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.TweetListAdapter;
import net.galnorio.janetter.android.api.twitter.AsyncTwitter2;
import net.galnorio.janetter.android.api.twitter.StatusListener;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.fragment.BaseListFragment;
import net.galnorio.janetter.android.fragment.TweetActionFragment;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.model.profile.TweetTable;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.view.TweetView;

public class ReplyChainFragment extends BaseListFragment {

	private static final String TAG = ReplyChainFragment.class.getSimpleName();

	protected Tweet targetTweet = null;
	protected String parentContents = null;
	protected TweetListAdapter adapter = null;
	protected boolean cancelled = false;
	private View dummyAdBox;

	/**
	 * Builds the contents key for a chain: replyId 42 gives "replychaintweet.42".
	 */
	public static String makeReplyChainKey(long replyId) {
		return String.format("%s.%d", "replychaintweet", replyId);
	}
	
	public ReplyChainFragment() {

	}
	
	@Override
	protected void updateHeaderImage() {
		hideHeaderImage();
	}
	
	@Override
	public String getDefaultTitle() {
		return getStringSafe(R.string.reply_contents);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		AppLog.debug(TAG, "onActivityCreated: " + contentsKey);
		super.onActivityCreated(savedInstanceState);
		// A null adapter means first creation: build it, show the loading row, seed it with the
		// target tweet and start the walk. Otherwise the fragment kept its adapter across view
		// recreation, so only the list is rebound and the selection cleared, with no refetch.
		if (this.adapter == null) {
			this.adapter = createAdapter();
			adapter.setListener(this);
			adapter.showLoading();
			listView.setAdapter(adapter);
			cancelled = false;
			adapter.appendOnce(this.targetTweet);
			loadTweetChain();
		} else{
			listView.setAdapter(adapter);
			adapter.clearSelection();
		}
	}

	@Override
	public void onDestroy() {
		AppLog.debug(TAG, "onDestroy: " + contentsKey);
		super.onDestroy();
		// Any fetch still in flight checks this flag when its result arrives, skips the adapter
		// and ends the walk.
		cancelled = true;
	}

	protected TweetListAdapter createAdapter() {
		return new TweetListAdapter(getActivity(), authUserId, false);
	}

	protected void loadTweetChain() {
		// -1 means there is nothing to fetch, either because there is no target tweet or because
		// the tweet reports no parent. Both lead to the finishing branch.
		long replyId = this.targetTweet != null ? this.targetTweet.getInReplyToStatusId() : -1;

		AppLog.debug(TAG, "loadTweetChain: replyId:" + replyId);
		if (replyId != -1 && cancelled == false) {
			AsyncTwitter2 api = new AsyncTwitter2(getAppContext(), authUserId);
			api.setListener(new TweetActionFragment.ApiErrorCallback());
			api.showStatus(replyId, new StatusListener() {

				@Override
				public void onStatus(final Tweet reply) {
					// The result is handed to the UI thread before the adapter is touched.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Assigned before the checks so the recursive call continues from this
							// tweet. Trace: T3 replies to T2, T2 to T1, and T1 to nothing. The
							// calls fetch T2, then T1; T1 yields -1, so the walk finishes with
							// rows T3, T2, T1. A null reply sets targetTweet to null, so the next
							// call also gets -1 and finishes.
							ReplyChainFragment.this.targetTweet = reply;
							if(cancelled){
								AppLog.info(TAG, "loadTweetChain: cancel.");
							}
							else if (reply == null) {
								AppLog.info(TAG, "loadTweetChain: reply is null.");
							} 
							else {
								AppLog.info(TAG, "loadTweetChain: reply get. " + reply.getId());
								adapter.addTweet(reply);
								refreshAdapter();
							}
							// Recursion happens in every case, including cancellation and a null
							// reply, because the next call's guard is what reaches the finishing
							// branch.
							loadTweetChain();
						}
					});
				}
			});
		}
		else{
			// Terminal branch for every way the walk ends: it hides the loading row and makes the
			// loading block invisible.
			adapter.hideLoading();
			makeViewInvisibleById(contentsView, R.id.loading_block);//完了指示
			AppLog.debug(TAG, "loadTweetChain: finish." );
		}
	}

	protected void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void restoreParsedUserId(Bundle savedInstanceState) {
		super.restoreParsedUserId(savedInstanceState);
		// The favorite and retweet handlers below use this key to update cached tweets, rather
		// than contentsKey.
		this.parentContents = savedInstanceState.getString("parent_contents_key");
		this.targetTweet = JsonHelper.fromJson(savedInstanceState.getString("target_tweet"), Tweet.class);
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		dummyAdBox = contentsView.findViewById(R.id.dummy_ad_box);
		// The placeholder ad area is hidden when AppInfo.isPro() is true and shown otherwise.
		if(AppInfo.isPro()){
			dummyAdBox.setVisibility(View.GONE);
		}
		else {
			dummyAdBox.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An expand click only clears the selection; an expand request releases the current view
	 * before selecting the new one.
	 */
	@Override
	public void onExpandClick(TweetView view, Tweet item) {
		adapter.clearSelection();
	}
	@Override
	public void onExpandRequest(TweetView view, Tweet item) {
		adapter.releaseView();
		adapter.selectView(view);
	}
	/**
	 * Ignored when no tweet is given or the event belongs to another account. Otherwise the tweet
	 * is marked favorited, written to the cache under parentContents, and its row refreshed.
	 */
	@Override
	protected void onFavoriteAdded(Tweet updated, long accountId) {
		super.onFavoriteAdded(updated, accountId);
		
		if(updated == null){
			return;
		}
		if(authUserId != accountId){
			return;
		}

		updated.markFavorited();
		
		TweetTable.updateTweet(getAppContext(), authUserId, this.parentContents, updated);
		adapter.refreshTweet(updated.getId());
		refreshAdapter();
	}

	/**
	 * Returns no action list for this screen.
	 */
	@Override
	protected ActionList createDialog() {
		return null;
	}

	@Override
	public void onFirstShow() {
		super.onFirstShow();

		// The cast requires the host activity to be a MainActivity; onHidden shows the bars again.
		final MainActivity act = (MainActivity)getActivity();
		act.hideHeaderBar();
		act.hideFooterBar();
	}

	@Override
	public void onThemeChanged() {
		AppLog.info(TAG, "onThemeChanged");
		listView.setAdapter(adapter);
	}

	/**
	 * updated is the new retweet itself. The original tweet it wraps is marked as retweeted by
	 * this account, records updated's id as its own-retweet id, and is stored; the adapter row for
	 * the original then receives both ids.
	 */
	@Override
	protected void onRetweetAdded(Tweet updated, long accountId) {
		super.onRetweetAdded(updated, accountId);
		
		if(updated == null){
			return;
		}
		if(authUserId != accountId){
			return;
		}
		
		final Tweet retweetedTweet = updated.getRetweetedTweet();

		retweetedTweet.markRetweetedByMe();
		retweetedTweet.setMyRetweetId(updated.getId());
		TweetTable.updateRetweeted(getAppContext(), authUserId, this.parentContents, retweetedTweet);
		adapter.updateTweetState(retweetedTweet.getId(), updated.getId());
		refreshAdapter();
	}

	/**
	 * Left empty, so tapping a conversation here has no effect.
	 */
	@Override
	public void onConversationClick(Tweet item) {
		
	}

	@Override
	public void onHidden() {
		super.onHidden();
		// Reverses onFirstShow by showing both bars again.
		final MainActivity act = (MainActivity) getActivity();
		act.showHeaderBar();
		act.showFooterBar();
	}

	@Override
	protected void onTweetDeleted(long targetAccountId, long deletingId) {
		super.onTweetDeleted(targetAccountId, deletingId);
		
		// Removes the tweet from this chain's cache under the signed-in account and from the home
		// timeline cache of the account that deleted it, then refreshes the list.
		TweetTable.deleteTweet(getAppContext(), authUserId, contentsKey, deletingId);
		TweetTable.deleteTweet(getAppContext(), targetAccountId, HomeFragment.homeKey(targetAccountId), deletingId);
		
		refreshAdapter();
	}

	/**
	 * Mirrors onFavoriteAdded with the same guards, but clears the flag and resets the row.
	 */
	@Override
	protected void onFavoriteRemoved(Tweet updated, long accountId) {
		super.onFavoriteRemoved(updated, accountId);
		
		if(updated == null){
			return;
		}

		if(authUserId != accountId){
			return;
		}

		updated.clearFavorited();

		TweetTable.updateTweet(getAppContext(), authUserId, this.parentContents, updated);
		adapter.resetTweet(updated.getId());
		refreshAdapter();
	}

	@Override
	public boolean isUnpinned() {
 		return false;
	}

	@Override
	public void showOptionsMenu() {
		//何もしない
	}
	@Override
	public void reloadContents() {
		//何もしない		
	}
}
