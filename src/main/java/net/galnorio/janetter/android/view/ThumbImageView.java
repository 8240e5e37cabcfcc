/*
 * Thumbnail kind of DownloadImageView: every download request asks for 120 by 120 dp, images are
 * cached in the thumbnail cache directory, and a failed or cancelled load leaves a fixed drawable
 * in place.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.image.cache.ImageRequest;

public class ThumbImageView extends DownloadImageView {
	private static final String TAG = ThumbImageView.class.getSimpleName();

	/**
	 * Converted to pixels once, when the class loads; at density 2.0 both are 240 px.
	 */
	private static final int thumbWidth = (int) (120 * JanetterApplication.density);
	private static final int thumbHeight = (int) (120 * JanetterApplication.density);

	@SuppressWarnings("unused")
	public ThumbImageView(Context context) {
		this(context, null);
	}

	public ThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ImageRequest createImageDownloader(String url) {
		ImageRequest.Builder b = createRequest(url);
		b.setReqWidth(thumbWidth);
		b.setReqHeight(thumbHeight);

		return b.build();
	}

	@Override
	protected String getCacheDirPath() {
		return AppSettings.getThumbnailCacheDirectory();
	}

	@Override
	public void onImageError() {
		// The cover is hidden before the thumbCrash drawable is set.
		hideCover();
		setImageResource(DrawableIds.thumbCrash);
	}

	@Override
	public void cancelPendingLoad() {
		showPlaceholder();
		setImageResource(DrawableIds.thumbR);
	}
}
