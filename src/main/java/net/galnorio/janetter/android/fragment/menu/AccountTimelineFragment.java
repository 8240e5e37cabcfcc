/*
 * Builds the navigation menu for one signed-in account: an expandable list driven by
 * NavMenuAdapter plus a header with the account's profile image and "@" name. onCreateView must
 * run first, since it reads the user id and screen name from the arguments and creates the list
 * and adapter that every later callback and public method here uses. Taps on child rows or header
 * rows open a timeline through the navigation listener with the entry's key, this account's id and
 * the entry's extras. Bookmark toggles are confirmed in a dialog, after which the adapter's
 * bookmarks are re-read from PinStore and the list is redrawn.
 */
package net.galnorio.janetter.android.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import net.galnorio.janetter.android.adapter.NavMenuAdapter;
import net.galnorio.janetter.android.fragment.BaseNavigationFragment;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;

public class AccountTimelineFragment extends BaseNavigationFragment {

    public static final String ARG_AUTH_USER_ID = "auth_user_id";
    public static final String ARG_AUTH_USER_SCREEN_NAME = "auth_user_screen_name";

    private static final String TAG = AccountTimelineFragment.class.getSimpleName();

    private ExpandableListView timelineList;
    private NavMenuAdapter timelineAdapter;

    /**
     * Filled from the arguments in onCreateView; userId goes with every timeline opened from this
     * menu, screenName only to the adapter and the header text.
     */
    private long userId;
    private String screenName;

    /**
     * The screen name is stored under its argument and shown after "@" in the header.
     */
    public static AccountTimelineFragment newInstance(long userId, String screenName) {
        final AccountTimelineFragment f = new AccountTimelineFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_AUTH_USER_ID, userId);
        args.putString(ARG_AUTH_USER_SCREEN_NAME, screenName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();

        // The redraw is posted through the inherited handler instead of running inline, so it
        // happens after onLoadStart has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                timelineAdapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        timelineList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                AppLog.verbose(TAG, "onChildClick " + groupPosition + " " + childPosition);
                NavMenuAdapter.MenuEntry item = timelineAdapter.getChild(groupPosition, childPosition);

                // Skips the tap when no navigation listener is attached or the adapter has no
                // entry at that group and child position.
                if (navigationListener != null && item != null) {
                    navigationListener.openTimeline(item.key, userId, item.extras);
                }
                // Returning false leaves the click unconsumed, so ExpandableListView still runs
                // its own default handling for the child.
                return false;
            }
        });

        timelineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLog.verbose(TAG, "onItemClick " + position);
                // The flat list position is mapped to a header entry; rows that are not header
                // entries yield null and the tap is ignored.
                NavMenuAdapter.MenuEntry item = timelineAdapter.getHeaderItem(position);

                if (navigationListener != null && item != null) {
                    navigationListener.openTimeline(item.key, userId, item.extras);
                }
            }
        });

        timelineAdapter.setListener(new NavMenuAdapter.BookmarkListener() {
            @Override
            public void onToggle(final Pin pin, final boolean bookmarked, ImageView view) {
                String message = bookmarked
                        ? getStringSafe(R.string.check_add_bookmark)
                        : getStringSafe(R.string.check_remove_bookmark);
                // The bookmark is only added or removed if the user confirms; cancelling leaves
                // both storage and the list untouched.
                showConfirmDialog(pin.text, message, new Runnable() {
                    @Override
                    public void run() {
                        if (bookmarked) {
                            navigationListener.onBookmarkAdded(pin);
                        } else {
                            navigationListener.onBookmarkRemoved(pin);
                        }

                        // Re-reads every pin after the change so each row's bookmark state matches
                        // what was just stored.
                        timelineAdapter.setBookmarks(PinStore.getAllPins(getAppContext()));
                        timelineAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        {   // set account image and name
            // contentsView was inflated in onCreateView, which runs before onActivityCreated, so
            // the header views exist here.
            ImageView imageView = (ImageView) contentsView.findViewById(R.id.navmenu_header_account_image);
            imageView.setImageBitmap(ImageUtils.loadProfileImage(getAppContext(), userId));

            TextView screenNameView = (TextView) contentsView.findViewById(R.id.navmenu_header_account_name);
            screenNameView.setText("@" + screenName);
        }
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();

        handler.post(new Runnable() {
            @Override
            public void run() {
                timelineAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reading fragment arguments
        final Bundle args = getArguments();
        userId = args.getLong(ARG_AUTH_USER_ID);
        screenName = args.getString(ARG_AUTH_USER_SCREEN_NAME);

        // setup view
        contentsView = inflater.inflate(R.layout.navmenu_account, null);
        timelineList = (ExpandableListView) contentsView.findViewById(R.id.navmenu_list);
        // A null group indicator removes the default expand or collapse arrow from group rows.
        timelineList.setGroupIndicator(null);

        // setup adapter
        timelineAdapter = new NavMenuAdapter(getActivity(), timelineList, userId, screenName);

        timelineList.setAdapter(timelineAdapter);
        
        return contentsView;
    }

    /**
     * Reloads all pins, then asks the adapter to refresh only the bookmark icons tied to the given
     * key instead of redrawing the whole list.
     */
    public void refreshBookmarkCheckbox(String key) {
        AppLog.info(TAG, "onRefreshBookmarkCheckbox " + key);

        timelineAdapter.setBookmarks(PinStore.getAllPins(getAppContext()));
        timelineAdapter.refreshBookmarkIcons(key);
    }

    @Override
    public void reload() {
        // Re-fetches the account's lists into the adapter before redrawing, so the menu shows the
        // new list set.
        timelineAdapter.loadUserLists();
        timelineAdapter.notifyDataSetChanged();
    }
}
