/*
 * Builds a list page on top of the shared page lifecycle: createContentsView inflates the list
 * layout, and initializeView (called from onCreateView after the header is set up) finds the list
 * area, ListView and empty-state text, then adds a footer. Because views exist before
 * initListeners runs in onActivityCreated, the header click can safely scroll the list to the top.
 * refreshContents re-applies theme colours on every resume and theme change, and the position
 * helpers convert between adapter indices, ListView rows and 1-based display numbers.
 */
package net.galnorio.janetter.android.fragment;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.adapter.TweetCursorAdapter;
import net.galnorio.janetter.android.colors.ColorIds;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;

public abstract class BaseListFragment extends TweetActionFragment {
    private static final String TAG = BaseListFragment.class.getSimpleName();

    /**
     * Set by subclasses; nothing here assigns it.
     */
    protected TweetCursorAdapter adapter = null;

    protected ListView listView = null;

    protected TextView emptyView = null;

    protected ViewGroup contentsArea;


    @Override
    protected void refreshContents() {
        super.refreshContents();

        // Background and empty-text colours are looked up again each time so a theme switch takes
        // effect without recreating the view.
        setViewBackground(contentsView, R.id.list_contents_area, DrawableIds.contentsBg);
        setTextColorById(contentsView, R.id.list_contents_empty, ColorIds.subText);
    }

    /**
     * Subclasses may replace this footer; EndlessListFragment adds a loading footer instead.
     */
    protected void addEmptyFooter() {
        // Passing listView as the parent only supplies layout params, and attach is false because
        // addFooterView performs the attachment.
        final View emptyFooter = layoutInflater.inflate(R.layout.pullable_list_empty_footer, listView, false);

        // consume touch events so they don't reach the views behind
        emptyFooter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        listView.addFooterView(emptyFooter);
    }

    /**
     * Position 0 stays 0 so it reaches the very top, headers included; any other adapter index is
     * shifted past the header rows, e.g. with one header, index 3 becomes row 4.
     */
    protected int toListPosition(int position) {


        if (position == 0) return 0;

        return position + listView.getHeaderViewsCount();
    }

    protected void scrollToPosition(int position) {
        // 表示されていない場合はListViewがない場合も
        if (listView != null) {
            listView.setSelection(position);
        }

    }

    protected void scrollToTop() {
        if (listView != null) listView.setSelection(0); // 表示されていない場合はListViewがない場合も
    }

    protected void initEmptyView(int id) {
        // The id must refer to a TextView inside contentsView, or the cast throws.
        emptyView = (TextView) contentsView.findViewById(id);
        // The ListView itself swaps in this view whenever its adapter is empty.
        listView.setEmptyView(emptyView);
        // consume touch events so they don't reach the views behind
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected void setEmptyText(CharSequence text) {
        if (emptyView != null) emptyView.setText(text);
    }

    @Override
    protected View createContentsView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.list_contents, container, false);
    }

    @Override
    protected void initializeView() {
        AppLog.debug(TAG, "initializeView " + contentsKey);
        contentsArea = (ViewGroup) contentsView.findViewById(R.id.list_contents_area);
        listView = (ListView) contentsView.findViewById(R.id.list_contents);
        initEmptyView(R.id.list_contents_empty);
        addEmptyFooter();
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume: " + contentsKey);
        super.onResume();

        // Reading the setting on every resume lets a change made in settings apply when the user
        // comes back.
        listView.setFastScrollEnabled(AppSettings.isFastScrollEnabled());

    }

    @Override
    protected void initListeners() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * Turns a 0-based index into a 1-based number for display, e.g. 0 becomes 1.
     */
    protected int toDisplayPosition(int position) {
        return position + 1;
    }
}
