/*
 * Gap row in a tweet list. The constructor inflates the gap layout, gives its inner block the gap
 * background, and styles the text with the title font size and the gap text color. It also keeps a
 * reference to the progress bar and stores an OnTweetClickListener set from outside.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.pro.R;

public class TweetGapLineView extends LinearLayout {
		private static final String TAG = TweetGapLineView.class.getSimpleName();

		private ProgressBar progressBar;
		private TextView textView;

		private TweetView.OnTweetClickListener tweetClickListener;

		public TweetGapLineView(Context context) {
			super(context);

			inflate(context, R.layout.tweet_row_gapline, this);
			setOrientation(LinearLayout.VERTICAL);

			findViewById(R.id.tweet_gap_inner)
					.setBackgroundResource(DrawableIds.gap);

			progressBar = (ProgressBar) findViewById(R.id.tweet_gap_progress);
			textView = (TextView) findViewById(R.id.tweet_gap_text);
			// The font size is read from settings once, when the view is built.
			textView.setTextSize(AppSettings.getFontSize().getTitleSize());
			textView.setTextColor(getResources().getColor(ColorIds.gapText));
		}

		public void setOnTweetClickListener(TweetView.OnTweetClickListener tweetClickListener) {
			this.tweetClickListener = tweetClickListener;
		}
}
