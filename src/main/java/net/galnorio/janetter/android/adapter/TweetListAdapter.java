/*
 * Extends the tweet adapter with an optional trailing loading row and a one-time append. While
 * showLoading is in effect, getCount reports one row past the tweets and getItem returns null
 * there. getView then draws a loading view for that row instead of a TweetView. The compact flag
 * is passed to every bindTweetView call.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.TweetView;

public class TweetListAdapter extends TweetListAdapter2 {

	private static final String TAG = TweetListAdapter.class.getSimpleName();

	protected LayoutInflater inflater = null;
	protected boolean loadingVisible = false;
	protected Tweet appendedItem = null;

	protected final boolean compact;

	public TweetListAdapter(Context context, long currentUserId, boolean compact) {
		super(context, currentUserId);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.compact = compact;
	}

	/**
	 * Always inflates a new view; the recycled row is not reused.
	 */
	private View createLoadingView(View row) {
		View loading = inflater.inflate(LayoutIds.loading, null);
		loading.findViewById(R.id.loading_block).setBackgroundResource(
				DrawableIds.contentsBgAlt);
		return loading;
	}

	/**
	 * Reuses a recycled row when it is a TweetView; a recycled loading view fails the cast, and a
	 * new TweetView is created instead.
	 */
	private TweetView obtainTweetView(View row, Tweet tweet) {
		TweetView tweetView = null;
		if (row == null) {
			tweetView = createTweetView();
		} else {
			try {
				tweetView = (TweetView) row;
			} catch (ClassCastException e) {
				// CastExceptionが発生した場合 新しいtweetviewをセットする
				tweetView = createTweetView();
			}
		}

		bindTweetView(tweetView, tweet, compact);

		return tweetView;
	}

	@Override
	public Tweet getItem(int position) {
		// An index past the tweets, such as the loading row, yields null: with 20 tweets and
		// loading shown, getCount is 21 and position 20 maps to null.
		try {
			return tweets.get(position);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	@Override
	public int getCount() {
		int count = tweets.size();
		if (loadingVisible) {
			count++;
		}

		return count;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Tweet tweet = getItem(position);
		// A null item means the loading row.
		if (tweet == null) {
			return createLoadingView(row);
		} else {
			return obtainTweetView(row, tweet);
		}
	}

	public synchronized void hideLoading() {
		loadingVisible = false;
	}

	public synchronized void showLoading() {
		loadingVisible = true;
	}

	/**
	 * appendedItemが存在する場合はすでに追加されたアイテムなので何もしない。
	 */
	public void appendOnce(Tweet tweet) {
		// Nothing in this class clears appendedItem, so only the first call adds a tweet and later
		// calls are dropped.
		if (appendedItem == null) {
			addTweet(tweet);
			appendedItem = tweet;
		}
	}

}
