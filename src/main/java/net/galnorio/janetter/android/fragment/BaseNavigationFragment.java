/*
 * Base for navigation-pane fragments: it keeps a shown flag that the owner flips with setShown and
 * setHidden, binds the host activity as the navigation callback on attach, and creates a Handler
 * in onCreate. The load, first-show, empty, clear-selection and reload hooks do nothing here, so
 * subclasses override only the ones they need.
 */
package net.galnorio.janetter.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import net.galnorio.janetter.android.Reloadable;
import net.galnorio.janetter.android.fragment.menu.NavigationMenuFragment;
import net.galnorio.janetter.android.util.AppLog;

public class BaseNavigationFragment extends BaseFragment implements Reloadable {
    private static final String TAG = BaseNavigationFragment.class.getSimpleName();

    protected View contentsView = null;
    protected boolean shown;

    protected NavigationMenuFragment.NavigationMenuCallback navigationListener;

    public void setHidden() {
        shown = false;
    }

    public void setShown() {
        shown = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host activity does not implement the callback, the error is only logged and
            // navigationListener stays null, so users of it must check.
            navigationListener = (NavigationMenuFragment.NavigationMenuCallback) activity;
        } catch (ClassCastException e) {
            AppLog.error(TAG, "Activity Not Implement OnClickNavMenuItemListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited handler is created in onCreate, so it is bound to the Looper of the thread
        // running onCreate.
        handler = new Handler();
    }

    public void onLoadStart() {
    }

    public void onLoadEnd() {
    }

    public void onFirstShow() {
    }

    public void onEmpty() {
    }

    public void onClearSelection() {
    }

    @Override
    public void reload() {

    }
}
