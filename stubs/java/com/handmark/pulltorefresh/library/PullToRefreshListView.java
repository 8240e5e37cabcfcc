/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the pull-to-refresh
 * wrapper around a real ListView. While a refresh runs, mHeaderLoadingView shows a loading row
 * above the list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    protected LoadingLayout mHeaderLoadingView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list takes the XML's list attributes (divider, selector...) but not the wrapper's id.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addHeaderExtras(Context context) {
        mHeaderLoadingView = new LoadingLayout(context);
        mHeaderLoadingView.setState(LoadingLayout.STATE_REFRESHING);
        mHeaderLoadingView.setVisibility(View.GONE);
        addView(mHeaderLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public void setShowIndicator(boolean showIndicator) {
        super.setShowIndicator(showIndicator);
        // Constructor calls come before mHeaderLoadingView exists.
        if (mHeaderLoadingView != null) {
            mHeaderLoadingView.setIndicatorShown(showIndicator);
        }
    }

    @Override
    protected void onRefreshing() {
        super.onRefreshing();
        mHeaderLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReset() {
        super.onReset();
        mHeaderLoadingView.setVisibility(View.GONE);
    }
}
