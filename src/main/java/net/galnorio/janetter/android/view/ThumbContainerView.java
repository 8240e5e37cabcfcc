/*
 * Shows one thumbnail image with an optional overlay icon on top. The image and overlay fields are
 * bound in onFinishInflate, so clearImage, getImageView and setOverlayEnabled work only on a view
 * built by XML inflation.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.galnorio.janetter.android.pro.R;

public class ThumbContainerView extends RelativeLayout {
	@BindView(R.id.thumb_image) protected ThumbImageView imageView;
	@BindView(R.id.thumb_overlay) protected ImageView overlay;

	@SuppressWarnings("unused")
	public ThumbContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ThumbContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attachToRoot is true, so the layout's children become children of this view and are in
		// place when onFinishInflate binds them.
		LayoutInflater.from(getContext()).inflate(R.layout.thumb_container, this, true);
	}

	public void clearImage() {
		imageView.setImageDrawable(null);
	}

	public ThumbImageView getImageView() {
		return imageView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if(isInEditMode()) {
			return;
		}

		ButterKnife.bind(this);
	}

	public void setOverlayEnabled(boolean flag) {
		if(flag) {
			overlay.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
			overlay.setVisibility(View.GONE);
		}
	}
}
