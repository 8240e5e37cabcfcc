/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout of a
 * pull header above the refreshable view. Dragging down while the view is scrolled to its top
 * opens the header; letting go past the header's full height starts a refresh (the listener's
 * onRefresh), and onRefreshComplete closes it again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Only a pull down from the top is handled here. The library's modes also let a pull start from
 * the bottom end or from both ends.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Only part of the finger's travel opens the header, so a pull feels heavier than a scroll. */
    private static final float FRICTION = 2.0f;

    private static final int HEADER_HEIGHT_DP = 64;

    private final LoadingLayout mHeaderLayout;
    private final int mHeaderHeight;
    private final int mTouchSlop;

    protected T mRefreshableView;

    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    private float mInitialMotionY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = new LoadingLayout(context);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        addHeaderExtras(context);

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first content at its top edge. */
    protected abstract boolean isReadyForPull();

    /** Lets a subclass put views between the pull header and the refreshable view. */
    protected void addHeaderExtras(Context context) {
    }

    protected void onRefreshing() {
        mHeaderLayout.setState(LoadingLayout.STATE_REFRESHING);
    }

    protected void onReset() {
        mHeaderLayout.setState(LoadingLayout.STATE_PULL);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    /** The header's full height, which is also how far a pull must go to start a refresh. */
    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setShowIndicator(boolean showIndicator) {
        mHeaderLayout.setIndicatorShown(showIndicator);
    }

    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            onReset();
        }
        setHeaderOpening(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && event.getY() - mInitialMotionY > mTouchSlop && isReadyForPull()) {
                    mInitialMotionY = event.getY();
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged || event.getY() - mInitialMotionY > mTouchSlop) {
                    mBeingDragged = true;
                    int opening = Math.round(Math.max(0, event.getY() - mInitialMotionY) / FRICTION);
                    setHeaderOpening(opening);
                    mHeaderLayout.setState(opening >= mHeaderHeight
                            ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeaderLayout.getLayoutParams().height >= mHeaderHeight) {
                        startRefreshing();
                    } else {
                        onReset();
                        setHeaderOpening(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void startRefreshing() {
        mRefreshing = true;
        setHeaderOpening(0);
        onRefreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /**
     * Here the header opens and closes by setting its height at once, with no animation. The
     * library instead scrolls the whole layout and eases the header shut with a smooth scroll when
     * the refresh completes.
     */
    private void setHeaderOpening(int height) {
        LayoutParams params = (LayoutParams) mHeaderLayout.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            mHeaderLayout.setLayoutParams(params);
        }
    }
}
