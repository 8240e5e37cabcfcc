/*
 * Row of five action buttons for one tweet: reply, retweet, favorite, share and a menu button. The
 * constructor inflates the layout and sets the icons. setTweet stores the tweet, restyles the
 * retweet and favorite buttons from its state and attaches click handlers. Each handler forwards
 * the stored tweet to the OnTweetClickListener and reads both fields at click time, so a listener
 * set after setTweet still receives clicks.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;

public class TweetActionBlockView extends LinearLayout {
	private static final String TAG = TweetActionBlockView.class.getSimpleName();

	private TweetView.OnTweetClickListener tweetClickListener;

	private ImageButton replyButton;
	private ImageButton retweetButton;
	private ImageButton favoriteButton;
	private ImageButton intentButton;
	private ImageButton etcButton;
	private ImageView hrView;
	private Tweet tweet;
	/**
	 * Account id compared with the tweet's getUserId to decide whether a retweet counts as the
	 * user's own.
	 */
	private long userId;

	public TweetActionBlockView(Context context, long userId) {
		super(context);

		this.userId = userId;

		// Attaches the layout's children to this view, so the findViewById calls below find them.
		inflate(context, R.layout.tweet_action_row_light, this);

		replyButton = (ImageButton) findViewById(R.id.tweet_action_reply);
		retweetButton = (ImageButton) findViewById(R.id.tweet_action_retweet);
		favoriteButton = (ImageButton) findViewById(R.id.tweet_action_favorite);
		intentButton = (ImageButton) findViewById(R.id.tweet_action_intent);
		etcButton = (ImageButton) findViewById(R.id.tweet_action_etc);
		hrView = (ImageView) findViewById(R.id.tweet_action_hr);

		replyButton.setImageResource(DrawableIds.iconReplyStateful);
		retweetButton.setImageResource(DrawableIds.iconRtStateful);
		favoriteButton.setImageResource(DrawableIds.iconFavStateful);
		intentButton.setImageResource(DrawableIds.iconIntentStateful);
		etcButton.setImageResource(DrawableIds.iconEtcStateful);
		hrView.setImageResource(DrawableIds.hr3);
	}

	/**
	 * Replaces any handlers set by an earlier setTweet call; with no listener set, each click is
	 * ignored.
	 */
	private void setClickListeners() {
		replyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onReplyClick(tweet);
			}
		});

		retweetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onRetweetClick(tweet);
			}
		});

		retweetButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(tweetClickListener == null) {
					// Returning false leaves the long press unhandled when no listener is set.
					return false;
				}
				tweetClickListener.onRetweetLongClick(tweet);
				return true;
			}
		});

		favoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onFavoriteClick(tweet);
			}
		});

		favoriteButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(tweetClickListener == null) {
					return false;
				}
				tweetClickListener.onFavoriteLongClick(tweet);
				return true;
			}
		});

		intentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onShareClick(tweet);
			}
		});

		etcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onMenuClick(tweet);
			}
		});
	}

	/**
	 * Needs tweet to be set. The retweet button is reset first because the same view can be given
	 * another tweet; without the reset, a disabled or active state from the previous tweet would
	 * remain.
	 */
	public void updateButtons() {
		// Set retweet button
		{
			// initialize
			retweetButton.setEnabled(true);
			retweetButton.setAlpha(255);
			retweetButton.setImageResource(DrawableIds.iconRtStateful);

			// disable for protected users, else check retweeted by me
			if(tweet.isUserProtect()) {
				retweetButton.setEnabled(false);
				retweetButton.setAlpha(100);
			} else if(tweet.isRetweetedByMe()
					|| (tweet.isRetweet() && tweet.getUserId() == userId)) {
				retweetButton.setImageResource(DrawableIds.iconRtActiveStateful);
			}
		}

		// Set favorite button
		{
			if(tweet.isFavorited()) {
				favoriteButton.setImageResource(DrawableIds.iconFavActiveStateful);
			} else {
				favoriteButton.setImageResource(DrawableIds.iconFavStateful);
			}
		}
	}

	public void setOnTweetClickListener(TweetView.OnTweetClickListener tweetClickListener) {
		this.tweetClickListener = tweetClickListener;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
		updateButtons();
		setClickListeners();
	}
}
