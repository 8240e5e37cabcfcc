/*
 * Lays out up to six media thumbnails in two rows. The first three go into fixed containers from
 * the layout; items four to six become new image views added to the second row. Each thumbnail
 * loads its item's thumbnail URL. When tapped, it starts a link search or opens the media viewer
 * through the OnTweetClickListener. setMediaItems only adds views to the second row and never
 * removes them, so clearThumbs must run before each new list.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ViewUtils;

public class TweetThumbBlockView extends LinearLayout {
	private static final String TAG = TweetThumbBlockView.class.getSimpleName();

	private ViewGroup thumbBlockView1;
	private ViewGroup thumbBlockView2;
	private ThumbContainerView[] thumbContainers;
	private TweetView.OnTweetClickListener tweetClickListener;

	private List<MediaItem> mediaItems;

	private String userName;
	private String text;

	public TweetThumbBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.tweet_row_thumb_block, this);
		setOrientation(VERTICAL);

		thumbBlockView1 = (ViewGroup) findViewById(R.id.tweet_row_thumb_block1);
		thumbBlockView2 = (ViewGroup) findViewById(R.id.tweet_row_thumb_block2);

		thumbContainers = new ThumbContainerView[3];
		thumbContainers[0] = (ThumbContainerView) findViewById(R.id.tweet_thumb_1);
		thumbContainers[1] = (ThumbContainerView) findViewById(R.id.tweet_thumb_2);
		thumbContainers[2] = (ThumbContainerView) findViewById(R.id.tweet_thumb_3);

		mediaItems = new ArrayList<>();
	}

	/**
	 * width and height are in dp; at density 2.0 the 80 by 60 dp thumbnail becomes 160 by 120 px,
	 * with 6 px margins on each side.
	 */
	private LayoutParams createLayoutParams(int width, int height) {
		float density = JanetterApplication.density;

		LayoutParams lp = new LayoutParams(
				(int) (width * density),
				(int) (height * density));
		int margin = (int) (3 * density);
		lp.setMargins(margin, margin, margin, margin);
		return lp;
	}

	private ThumbImageView createThumbImageView(int position) {
		ThumbImageView imageView = new ThumbImageView(getContext());
		imageView.setLayoutParams(createLayoutParams(80, 60));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		bindThumbImage(imageView, position);

		return imageView;
	}

	/**
	 * Reads mediaItems at position, so the list must be assigned before binding. The tag bundle
	 * holds the thumbnail URL under url and the item under media.
	 */
	private void bindThumbImage(ThumbImageView imageView,
	                            final int position) {
		Bundle extras = new Bundle();
		final MediaItem mediaItem = mediaItems.get(position);
		extras.putString("url", mediaItem.getThumbnailUrl());
		extras.putParcelable("media", mediaItem);

		imageView.setTag(extras);
		imageView.setImageUrl(mediaItem.getThumbnailUrl());

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tweetClickListener == null) {
					return;
				}

				if(mediaItem.isLink()) {
					tweetClickListener.onSearchClick(mediaItem.getUrl());
				} else {
					// Passes the whole stored list and this item's index, including any items past
					// the sixth that have no thumbnail.
					tweetClickListener.onMediaClick(userName, text, mediaItems, position);
				}
			}
		});
	}

	/**
	 * An empty list returns at once and leaves the current list and rows unchanged. The caller's
	 * list is stored, not copied. For example, five items fill the three containers, show the
	 * second row and add two new views to it. Eight items add three new views, and items seven and
	 * eight get no thumbnail.
	 */
	public void setMediaItems(List<MediaItem> mediaItems) {
		final int size = mediaItems.size();
		if(size == 0) {
			return;
		}

		this.mediaItems = mediaItems;

		ViewUtils.show(thumbBlockView1);
		ViewUtils.setVisible(thumbBlockView2, size > 3);
		for(int i = 0; i < size; i++) {
			if(i < 3) {
				// Bind
				ThumbContainerView container = thumbContainers[i];
				MediaItem m = this.mediaItems.get(i);
				// Only the first three thumbnails can show the overlay, for video or animated GIF
				// items.
				container.setOverlayEnabled(m.isVideo() || m.isAnimatedGif());
				ThumbImageView imageView = container.getImageView();
				bindThumbImage(imageView, i);
				ViewUtils.show(imageView);
			} else if(i < 6) {
				// Create new View
				ThumbImageView imageView = createThumbImageView(i);
				thumbBlockView2.addView(imageView);
			}
		}
	}

	public void clearThumbs() {
		for(ThumbContainerView thumbContainer : thumbContainers) {
			thumbContainer.clearImage();
		}
		thumbBlockView2.removeAllViews();
		mediaItems = new ArrayList<>();
	}

	public void hideBlocks() {
		ViewUtils.hide(thumbBlockView1);
		ViewUtils.hide(thumbBlockView2);
	}

	public void setOnTweetClickListener(TweetView.OnTweetClickListener tweetClickListener) {
		this.tweetClickListener = tweetClickListener;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
