/*
 * Pages a list downward: the footer inside the list becomes a loading indicator, and a scroll
 * listener calls loadData when the last row becomes visible. loadData marks loading and either
 * calls onAllLoaded once completed is set or asks the subclass for loadNextPage. Here clearLoading
 * also sets completed, so after it runs loadIfNeeded stops and a later loadData goes to
 * onAllLoaded, while markLoaded hides the footer spinner and ends scroll-triggered loading.
 */
package net.galnorio.janetter.android.fragment;

import android.view.View;
import android.widget.AbsListView;

import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;

/**
 * Bottom Paging
 */
public abstract class EndlessListFragment extends ItemListFragment {
    private static final String TAG = EndlessListFragment.class.getSimpleName();

    private boolean completed = false;

    private View loadingFooter2;

    @Override
    protected void updateHeaderImage() {
        hideHeaderImage();
    }

    @Override
    protected void addEmptyFooter() {

        // Replaces the empty footer from BaseListFragment with a loading layout placed inside the
        // list, so it sits below the last row.
        loadingFooter2 = layoutInflater.inflate(LayoutIds.loading, listView, false);
        listView.addFooterView(loadingFooter2);
    }

    @Override
    protected void clearLoading() {
        super.clearLoading();

        completed = true;
    }

    @Override
    protected void markLoaded() {
        super.markLoaded();

        hideFooterProgress();

    }

    @Override
    protected void loadData() {
        AppLog.debug(TAG, "load");
        markLoading();

        if (isCompleted()) {
            onAllLoaded();
        } else {
            loadNextPage();
        }
    }

    protected abstract void loadNextPage();

    @Override
    protected void loadIfNeeded() {
        // Unlike the parent, this checks completed rather than loaded before starting a load.
        if (!isCompleted() && !isLoading()) {
            addLoadingFooter();
            loadData();
        }
    }

    protected void hideFooterProgress() {
        // Only the spinner inside the footer is hidden; the footer row itself stays in the list.
        hideViewById(loadingFooter2, R.id.loading_progress);
    }

    protected abstract void onAllLoaded();

    protected boolean isCompleted() {
        return completed;
    }

    @Override
    public void onResume() {
        super.onResume();


        // A recreated view brings a fresh footer with its spinner showing, so it is hidden again
        // once loading has finished.
        if (isLoaded()) hideFooterProgress();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never triggers a load, and loading or loaded pages are skipped.
                if (totalItemCount > 0 && !isLoading() && !isLoaded()) {
                    // load the next page once the last item is visible
                    if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                        loadData();
                    }
                }
            }
        });
    }
}
