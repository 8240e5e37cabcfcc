/*
 * Pull-to-refresh ListView that exposes the header height and lets callers recolor the header
 * text.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 *
 * 	PullRefreshを行うListView.
 */
public class PullableListView extends PullToRefreshListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

    public int getPullableHeaderHeight() {
    	return getHeaderHeight();
    }
    
    public void setHeaderTextColor(int color) {
    	getHeaderLayout().setTextColor(color);
    	// Sets the color on both the header layout and the separate loading view held in
    	// mHeaderLoadingView.
    	this.mHeaderLoadingView.setTextColor(color);
    }
}
