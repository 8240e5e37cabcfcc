/*
 * ViewPager whose paging can be switched off. While swipeEnabled is false it neither intercepts
 * nor consumes touches, so they stay with its children.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ImageViewPager extends ViewPager {
	protected boolean swipeEnabled = true;

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			// Returning false here never claims the gesture for paging.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}
	
	public void setSwipeEnable(boolean flg) {
		this.swipeEnabled = flg;
	}
}
