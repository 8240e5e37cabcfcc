/*
 * Shows a quoted tweet inside a tweet: author name, alternate name, body, and thumbnails of the
 * quote's media. The view hides itself right after inflating, and setTweet fills it and makes it
 * visible. onFinishInflate binds the fields with ButterKnife and installs the click handlers, so
 * setTweet works only after XML inflation.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;

public class TweetQuoteBlockView extends RelativeLayout {

	@BindView(R.id.quote_user_name) protected TextView userNameText;
	@BindView(R.id.quote_screen_name) protected TextView screenNameText;
	@BindView(R.id.quote_body) protected TextView bodyText;
	@BindView(R.id.quote_thumb_block) protected TweetThumbBlockView thumbBlockView;
	private TweetView.OnTweetClickListener tweetClickListener;
	private Tweet tweet;

	@SuppressWarnings("unused")
	public TweetQuoteBlockView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public TweetQuoteBlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Always clears the thumb block first, so media from the previous tweet never stays. With
	 * thumbnails turned off in settings, both rows stay hidden; with no media, the block is
	 * removed from layout. The listener is copied to the thumb block here, so a listener set after
	 * setTweet reaches it only on the next setTweet.
	 */
	private void updateThumbs() {
		thumbBlockView.clearThumbs();
		thumbBlockView.hideBlocks();

		if(!AppSettings.isThumbnailEnabled()) {
			return;
		}

		// Extract media items
		List<MediaItem> mediaItems = tweet.getQuoteMediaItems();
		if(mediaItems == null || mediaItems.size() == 0) {
			thumbBlockView.setVisibility(View.GONE);
			return;
		} else {
			thumbBlockView.setVisibility(View.VISIBLE);
		}

		thumbBlockView.setOnTweetClickListener(tweetClickListener);
		thumbBlockView.setUserName(tweet.getQuoteDisplayName());
		thumbBlockView.setText(tweet.getQuoteBody());
		thumbBlockView.setMediaItems(mediaItems);
	}

	private void initView() {
		inflate(getContext(), LayoutIds.tweetQuoteBlock, this);
		hide();
	}

	public void setTweet(Tweet tweet) {
		// A null tweet changes nothing, so the block keeps its current content and visibility.
		if(tweet == null) {
			return;
		}

		this.tweet = tweet;


		userNameText.setText(tweet.getQuoteDisplayName());
		screenNameText.setText(tweet.getQuoteNameAlt());
		bodyText.setText(tweet.getQuoteBody());

		updateThumbs();

		show();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if(isInEditMode()) {
			return;
		}

		ButterKnife.bind(this);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before any tweet is set are ignored.
				if(tweetClickListener == null || tweet == null) {
					return;
				}
				tweetClickListener.onQuoteBlockClick(tweet);
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consumes every long press without taking any action.
				return true;
			}
		});
	}

	public void setOnTweetClickListener(TweetView.OnTweetClickListener tweetClickListener) {
		this.tweetClickListener = tweetClickListener;
	}
}
