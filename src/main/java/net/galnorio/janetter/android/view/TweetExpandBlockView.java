/*
 * Shows the detail lines under an expanded tweet: absolute creation time, source, retweeter, a
 * link to the replied-to conversation and a location link. The view comes from XML. findViews then
 * looks up the five text views and applies the font size, setShowReplyLink decides whether the
 * reply line may appear, and setTweet fills the lines and attaches click handlers. Lines with
 * nothing to show are hidden. Each handler passes the stored tweet or its author to the
 * OnTweetClickListener and does nothing when none is set.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.k.FontSize;
import net.galnorio.janetter.android.model.profile.GeoLocation2;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.DateFormatter;
import net.galnorio.janetter.android.util.ViewUtils;

public class TweetExpandBlockView extends LinearLayout {
	private static final String TAG = TweetExpandBlockView.class.getSimpleName();

	private static final float density = JanetterApplication.density;

	/**
	 * Icon edge and icon gap in pixels, fixed when the class loads; at density 1.5 the icon is 24
	 * px and the gap 3 px.
	 */
	private static final int iconSize = (int) (16 * density);
	private static final int iconPadding = (int) (2 * density);

	private TextView createdAtView;
	private TextView sourceView;
	private TextView retweetUserNameView;
	private TextView expandReplyView;
	private TextView geoView;

	private TweetView.OnTweetClickListener tweetClickListener;

	private Tweet tweet;
	private boolean showReplyLink;

	public TweetExpandBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setIconText(TextView textView, int iconResId, String text) {
		setIconTextWithSize(textView, iconResId, text, iconSize, iconSize);
	}

	/**
	 * width and height are pixels. setCompoundDrawables draws the icon at its bounds, so the
	 * bounds must be set first. A null drawable hides the whole line instead of showing text with
	 * no icon.
	 */
	private void setIconTextWithSize(TextView textView, int iconResId, String text, int width, int height) {
		Drawable icon = getContext().getResources().getDrawable(iconResId);
		if(icon == null) {
			ViewUtils.hide(textView);
			return;
		}
		icon.setBounds(0, 0, width, height);
		textView.setCompoundDrawables(icon, null, null, null);
		textView.setCompoundDrawablePadding(iconPadding);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on each setTweet and replaces earlier handlers; each handler reads tweet and
	 * tweetClickListener at the moment it is clicked.
	 */
	private void setClickListeners() {
		createdAtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onCreatedAtClick(tweet);
			}
		});

		retweetUserNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				// Passes the tweet's author, not the tweet.
				tweetClickListener.onEntityLongClick(tweet.getAuthor());
			}
		});

		expandReplyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}

				tweetClickListener.onConversationClick(tweet);
			}
		});

		geoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}
				tweetClickListener.onGeoClick(tweet);
			}
		});
	}

	/**
	 * All five lines use the body size from settings, read only when findViews runs.
	 */
	private void applyTextSize() {
		FontSize fs = AppSettings.getFontSize();
		createdAtView.setTextSize(fs.getBodySize());
		sourceView.setTextSize(fs.getBodySize());
		retweetUserNameView.setTextSize(fs.getBodySize());
		expandReplyView.setTextSize(fs.getBodySize());
		geoView.setTextSize(fs.getBodySize());
	}

	/**
	 * Requires findViews and setTweet to have run. Hidden views are shown again when the
	 * tweet has their line.
	 */
	public void updateViews() {
		// CreatedAt
		String createdAt = DateFormatter.formatAbsolute(tweet.getCreatedAt());
		// The time icon is 16 by 12 dp instead of the square iconSize.
		setIconTextWithSize(createdAtView,
				DrawableIds.expandTime,
				createdAt,
				(int) (16 * density),
				(int) (12 * density));

		// Source
		sourceView.setText(getContext().getString(R.string.via_source_format, tweet.getSource()));

		// Retweet user
		if(tweet.isRetweet()) {
			setIconText(retweetUserNameView,
					DrawableIds.rtIcon02,
					String.format("Retweeted by %s", tweet.getAuthorDisplayName()));
		} else {
			ViewUtils.hide(retweetUserNameView);
		}

		// Reply
		if(tweet.getInReplyToStatusId() > 0 && showReplyLink) {
			setIconText(expandReplyView,
					DrawableIds.comIcon,
					getContext().getString(R.string.expand_reply));
		} else {
			ViewUtils.hide(expandReplyView);
		}

		// Geo
		GeoLocation2 g = tweet.getGeo2();
		// A tweet without geo data hides the line; one with geo data but a null or empty place
		// shows the open_map text instead.
		if(g != null) {
			String text = g.getPlace();
			if(text == null || text.equals("")) {
				// No place name, fall back to the map label
				text = getContext().getString(R.string.open_map);
			}
			setIconText(geoView,
					DrawableIds.mapIcon,
					text);
		} else {
			ViewUtils.hide(geoView);
		}
	}

	public void findViews() {
		createdAtView = (TextView) findViewById(R.id.tweet_created_at_detail);
		sourceView = (TextView) findViewById(R.id.tweet_source);
		retweetUserNameView = (TextView) findViewById(R.id.tweet_retweet_user_name);
		expandReplyView = (TextView) findViewById(R.id.tweet_expand_reply_link);
		geoView = (TextView) findViewById(R.id.tweet_geo_link);

		applyTextSize();
	}

	public void setOnTweetClickListener(TweetView.OnTweetClickListener tweetClickListener) {
		this.tweetClickListener = tweetClickListener;
	}

	public void setShowReplyLink(boolean showReplyLink) {
		this.showReplyLink = showReplyLink;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
		updateViews();
		setClickListeners();
	}
}
