/*
 * An abstract list fragment whose screen is a pull-to-refresh list; subclasses supply refreshData,
 * which a pull gesture triggers, and call completeRefresh or clearLoading to stop the spinner.
 * initializeView finds the PullableListView in the inflated layout, uses its inner ListView as
 * listView, shows the placeholder ad box only in the non-pro build, and adds the empty view and
 * footer. pullableListView must be set by initializeView before initListeners or refreshContents
 * run, since both use it without a null check.
 */
package net.galnorio.janetter.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.view.PullableListView;

public abstract class PullableListFragment extends BaseListFragment {

    private final static String TAG = PullableListFragment.class.getSimpleName();

    protected PullableListView pullableListView;

    /**
     * Set only by markOnceRefresh and by restoring saved state; nothing here reads it, so
     * subclasses decide what it means.
     */
    protected boolean refreshOnce = false;

    private View dummyAdBox;

    @Override
    protected void refreshContents() {
        super.refreshContents();

        pullableListView.setHeaderTextColor(getResources().getColor(ColorIds.subText));
    }

    public abstract void refreshData(boolean manual);

    /**
     * A null or already closed cursor is only logged, and an exception from close is caught and
     * logged, so callers may call this unconditionally, even twice on one cursor.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            AppLog.warn(TAG, "closeCursor: cursor none or closed. " + contentsKey);
        } else {
            try {
                cursor.close();

                AppLog.info(TAG, "closeCursor: cursor close. " + contentsKey);
            } catch (Exception e) {
                AppLog.warn(TAG, "closeCursor: cursor close error. " + contentsKey + " " + e.toString());
            }
        }
    }

    protected void completeRefresh() {
        // The null check lets this run before initializeView has set the field without throwing.
        if (pullableListView != null) {
            pullableListView.onRefreshComplete();
        }
    }

    /**
     * Ends the pull-to-refresh state, for an update that has finished or is already running for
     * this key.
     */
    protected void clearLoading() {
        completeRefresh();
    }

    /**
     * Called by MainActivity on the page being left. The key stays marked paused until the page
     * loads again and takes the flag back.
     */
    public void onPageLeave() {
        TimelineInfoStore.setPaused(contentsKey, true);
    }

    public void invalidateList() {
        if (listView != null) {
            listView.invalidate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void markOnceRefresh() {
        refreshOnce = true;
    }

    @Override
    protected View createContentsView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.pullable_list_view, container, false);
    }

    @Override
    protected void restoreParsedUserId(Bundle savedInstanceState) {
        super.restoreParsedUserId(savedInstanceState);

        // savedInstanceState must not be null here; the flag is false when the bundle has no entry
        // for this key.
        refreshOnce = savedInstanceState.getBoolean("CONTENTS_PARAM_B_ONCE_REFRESH", false);
    }

    @Override
    protected void initializeView() {
        pullableListView = (PullableListView) contentsView.findViewById(R.id.list_contents);
        pullableListView.setShowIndicator(false);

        // listView becomes the list inside the pull-to-refresh widget, so invalidateList and the
        // base class act on that inner list.
        listView = pullableListView.getRefreshableView();

        // The placeholder ad area is only shown in the non-pro build
        dummyAdBox = contentsView.findViewById(R.id.dummy_ad_box);
        if (AppInfo.isPro()) {
            dummyAdBox.setVisibility(View.GONE);
        } else {
            dummyAdBox.setVisibility(View.VISIBLE);
        }

        initEmptyView(R.id.list_contents_empty);

        addEmptyFooter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        pullableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull gesture passes false for manual.
                refreshData(false);
            }
        });
    }
}
