/*
 * Timeline row marking a gap. It shows a label until tapped, then swaps to a progress bar and
 * notifies the registered listener. The loading flag blocks further taps until reset restores the
 * label. The owner must therefore call reset when the load ends, or the row stays in progress.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.pro.R;

/**
 * タイムライン上の暗黙GapLineのView
 */
public class GapLineView extends LinearLayout {

	private static final String TAG = GapLineView.class.getSimpleName();
	
	private ProgressBar progressBar;
	private TextView textView;
	protected OnGapLineClickListener clickListener;
	private boolean loading = false;
	
	public GapLineView(Context context) {
		super(context);
		// Inflates into this view itself, so the ids below are found among its own children.
		View.inflate(context, R.layout.tweet_row_gapline, this);
		setOrientation(VERTICAL);
		
		// viewの部品を取り出して、ピン止めしておく
		findViewById(R.id.tweet_gap_inner).setBackgroundResource(DrawableIds.gap);
		progressBar = (ProgressBar)findViewById(R.id.tweet_gap_progress);
		textView = (TextView)findViewById(R.id.tweet_gap_text);
		
		textView.setTextSize(AppSettings.getFontSize().getHeaderSize());
		textView.setTextColor(getResources().getColor(ColorIds.gapText));
		textView.setText(R.string.gap_text);
		
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while loading, so each reset allows at most one gap-load request.
				if (GapLineView.this.loading) {
					return;
				}
				
				// Progress is shown before the listener check. With no listener set, only reset
				// brings the text back.
				showProgress();
				
				if (clickListener != null) {
					clickListener.onGapLineClick();
				}
			}
		});
	}
	
	/**
	 * テキスト表示
	 */
	private void showText() {
		loading = false;
		ViewUtils.hide(progressBar);
		ViewUtils.show(textView);
	}
	
	/**
	 * プログレス表示
	 */
	private void showProgress() {
		loading = true;
		ViewUtils.show(progressBar);
		ViewUtils.hide(textView);
	}

	
	/**
	 * Gapline部分の監視リスナー
	 */
	public interface OnGapLineClickListener {
		public void onGapLineClick();
	}

	/**
	 * リセット
	 */
	public void reset() {
		showText();
	}
	
	/**
	 * リスナーセット
	 * @param listener
	 */
	public void setOnClickGapLineListener(OnGapLineClickListener listener) {
		// Replaces any earlier listener.
		this.clickListener = listener;
	}
	
	
}
