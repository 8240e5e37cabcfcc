/*
 * List page base that tracks loading and loaded flags, shows a separate loading view in
 * contentsArea rather than inside the list, and remembers the scroll position across pauses.
 * onActivityCreated installs listeners, lets the subclass set up paging and then starts the first
 * load if nothing is loaded or loading. Pause and resume notify MainActivity and toggle its post
 * button, and item clicks are forwarded to onItemSelected.
 */
package net.galnorio.janetter.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.util.AppLog;

public abstract class ItemListFragment extends BaseListFragment {
    private static final String TAG = ItemListFragment.class.getSimpleName();

    private boolean loading = false;
    private boolean loaded = false;

    /**
     * Stays -1 until the first onPause records a position.
     */
    private int savedPosition = -1;
    private int savedOffset = 0;

    private View loadingFooter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onActivityCreated: " + contentsKey);

        super.onActivityCreated(savedInstanceState);
        initPaging();
        // Runs after initPaging so the subclass's paging state is ready before the first load.
        loadIfNeeded();
    }

    protected void clearLoading() {

        loading = false;
    }

    protected void markLoaded() {
        loaded = true;
    }

    protected void removeLoadingFooter() {

        // The loading view lives in contentsArea, not in the list, so it is removed from there.
        contentsArea.removeView(loadingFooter);
    }

    protected boolean isLoaded() {
        return loaded;
    }

    protected boolean isLoading() {
        return loading;
    }

    protected void loadIfNeeded() {
        // Starts at most one load at a time and none once the data is marked loaded.
        if (!isLoaded() && !isLoading()) {
            addLoadingFooter();
            loadData();
        }
    }

    protected void addLoadingFooter() {
        contentsArea.addView(loadingFooter);
    }

    @Override
    protected void initializeView() {

        super.initializeView();

        // Inflated without a parent, so it gets layout params only when addLoadingFooter adds it
        // to contentsArea.
        loadingFooter = layoutInflater.inflate(LayoutIds.loading, null);

    }

    protected abstract void loadData();

    protected void markLoading() {
        loading = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        savedPosition = listView.getFirstVisiblePosition();
        // Records how far the first visible row is pushed up, e.g. -30 if it is scrolled 30 px off
        // the top, or 0 for an empty list, so the restore keeps the partial scroll.
        savedOffset = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;

        ((MainActivity) getActivity()).onListContentsPaused();
        ((MainActivity) getActivity()).showPostButton();
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume: " + contentsKey);
        super.onResume();

        ((MainActivity) getActivity()).onListContentsResumed();
        ((MainActivity) getActivity()).hidePostButton();
    }


    protected abstract void initPaging();

    @Override
    public void restoreScrollPosition() {
        super.restoreScrollPosition();
        // Uses the position and offset saved by the last onPause.
        listView.setSelectionFromTop(savedPosition, savedOffset);
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the raw ListView row, which counts header views.
                onItemSelected(position);
            }
        });
    }

    protected abstract void onItemSelected(int position);
}
