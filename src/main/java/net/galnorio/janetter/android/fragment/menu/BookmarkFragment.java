/*
 * Shows a sortable bookmark list in the navigation menu and opens the tapped entry's timeline. It
 * switches between a browse mode and an edit mode, in which rows can be dragged and the refresh
 * button is hidden. setShown and setHidden, and also onLoadEnd, post the switch into and out of
 * edit mode. Drag moves set orderChanged, and onClearSelection hands the reordered list to
 * navigationListener only when that flag is set. A refreshing flag is first taken from the
 * arguments and later changed through setRefreshing; it decides whether the refresh icon spins and
 * what the refresh button does.
 */
package net.galnorio.janetter.android.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.EditableMenuAdapter;
import net.galnorio.janetter.android.fragment.BaseNavigationFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.SortableListView;

/**
 * ブックマークメニューのフラグメント
 */
public class BookmarkFragment extends BaseNavigationFragment {

    private static final String TAG = BookmarkFragment.class.getSimpleName();
    /**
     * ブックマークリスト
     */
    private SortableListView bookmarkList;
    /**
     * すべて更新ボタン
     */
    private View refreshButton;
    private Button multiButton;
    private ImageView refreshProgress;
    private EditableMenuAdapter adapter;
    /**
     * Read from the arguments in onCreate and changed by setRefreshing; updateRefreshAnimation
     * turns it into the spinner state and the refresh button's click action.
     */
    private boolean refreshing = false;
    /**
     * Set true by each accepted drag move. It is cleared when the view is built, when edit mode
     * starts, and after the new order has been passed on in onClearSelection.
     */
    public boolean orderChanged;
    private Animation refreshAnimation;

    /**
     * @param refreshing 現在更新中か
     */
    public static BookmarkFragment newInstance(boolean refreshing) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        // onCreate reads this same key back, so the two strings must stay identical.
        args.putBoolean("EX_B_REFRESHING_BOOKMARKS", refreshing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentsView = inflater.inflate(R.layout.navmenu_bookmark, null);
        bookmarkList = (SortableListView) contentsView.findViewById(R.id.navmenu_list);
        multiButton = (Button) contentsView.findViewById(R.id.navmenu_bookmark_multi_btn);
        refreshButton = contentsView.findViewById(R.id.navmenu_bookmark_all_refresh);
        refreshProgress = (ImageView) contentsView.findViewById(R.id.navmenu_bookmark_all_refresh_progress);

        adapter = new EditableMenuAdapter(getBaseActivity(), this);
        // Throws ClassCastException unless getActivity() returns a MainActivity.
        String key = ((MainActivity) getActivity()).getCurrentContentsKey();
        adapter.setSelectedKey(key);
        bookmarkList.setAdapter(adapter);

        orderChanged = false;

        return contentsView;
    }

    /**
     * Builds a full 0 to 360 degree turn about the view's own center (pivot at 0.5 of its width
     * and height), lasting 600 ms and restarting endlessly until cancelled.
     */
    private void createRefreshAnimation() {
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(600);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The animation exists only when arguments were present in onCreate, so it may still be null
        // here.
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
    }

    /**
     * Keeps the spinner and the refresh button's listener in step with refreshing. While
     * refreshing, the icon spins and a click cancels the spin and calls onClickLogout; otherwise a
     * click calls onClickDirectMessages. Each call replaces the button's previous listener.
     */
    private void updateRefreshAnimation() {
        if (refreshing) {
            refreshProgress.startAnimation(refreshAnimation);
            bindCancelRefreshAction();
        } else {
            refreshAnimation.cancel();
            bindRefreshAction();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // A missing key reads as false.
        refreshing = args.getBoolean("EX_B_REFRESHING_BOOKMARKS", false);

        createRefreshAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taps open a timeline only while shown is false, so rows do nothing in edit mode; the Pin
        // supplies both the timeline key and the account id.
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!shown) {
                    if (navigationListener != null) {
                        Pin pin = (Pin) adapter.getItem(position);
                        navigationListener.openTimeline(pin.key, pin.userId, null);
                    }
                }
            }
        });
        // Drag moves reach this listener; enterEditMode and exitEditMode switch setSortable on the
        // list.
        bookmarkList.setDragListener(new BookmarkDragListener());

        // The same button acts by mode: it calls onClickMentions while shown is false and
        // onClickSearchBlock while shown is true. Its label, edit or done, is set by exitEditMode
        // and enterEditMode.
        multiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shown) {
                    navigationListener.onClickMentions();
                } else {
                    navigationListener.onClickSearchBlock();
                }
            }
        });

        // Applies the refreshing state from the arguments once the views and listeners exist.
        updateRefreshAnimation();
    }

    private void bindRefreshAction() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onClickDirectMessages();
                }
            }
        });
    }

    private void bindCancelRefreshAction() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    if (refreshAnimation != null) {
                        refreshAnimation.cancel();
                    }
                    navigationListener.onClickLogout();
                }
            }
        });
    }

    /**
     * Always moves the highlighted key; the adapter is told to redraw only when updated is true.
     */
    public void refreshBookmark(String key, boolean updated) {
        adapter.setSelectedKey(key);
        if (updated) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        updateRefreshAnimation();
    }

    /**
     * Uses the bookmark's text as the title. The removal is handed to showConfirmDialog as a
     * Runnable, so nothing is removed by this call itself.
     */
    public void confirmRemoveBookmark(final Pin pin) {
        showConfirmDialog(pin.text, getStringSafe(R.string.check_remove_bookmark), new Runnable() {
            @Override
            public void run() {
                navigationListener.onBookmarkRemoved(pin);
            }
        });
    }

    @Override
    public void setHidden() {
        super.setHidden();
        // The mode switch runs later through handler, not inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                exitEditMode();
            }
        });
    }

    @Override
    public void setShown() {
        super.setShown();

        handler.post(new Runnable() {
            @Override
            public void run() {
                enterEditMode();
            }
        });
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();

        // Redraws the list through handler after the first display.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Restores browse mode: the edit label, a visible refresh button, the adapter out of edit mode
     * and dragging off.
     */
    protected void exitEditMode() {
        multiButton.setText(getStringSafe(R.string.edit));
        showView(refreshButton);
        adapter.disableEditMode();
        adapter.notifyDataSetChanged();
        bookmarkList.setSortable(false);
    }

    private void enterEditMode() {
        multiButton.setText(getStringSafe(R.string.done));
        hideView(refreshButton);
        adapter.enableEditMode();
        adapter.notifyDataSetChanged();
        bookmarkList.setSortable(true);
        // Starting a fresh edit session discards any earlier order flag.
        orderChanged = false;
    }

    @Override
    public void onEmpty() {
        // adapter is created in onCreateView, so this can be called before the view exists and
        // then does nothing.
        if (adapter != null) {
            adapter.reload();
            // Reloads both the bookmark entries and the account data before one redraw.
            adapter.reloadAccounts();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadEnd() {
        super.onLoadEnd();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A finished load always leaves edit mode.
                exitEditMode();
            }
        });
    }

    @Override
    public void onClearSelection() {
        super.onClearSelection();

        // Reordered items are reported once, when the selection is cleared, rather than on every
        // move.
        if (orderChanged) {
            navigationListener.onBookmarksLoaded(adapter.getItems());
            orderChanged = false;
        }
    }

    /**
     * Turns drag moves into adapter edits; onDragStart just defers to the base behaviour.
     */
    class BookmarkDragListener extends SortableListView.DragCallback {

        @Override
        public int onDragStart(int itemPosition) {
            return super.onDragStart(itemPosition);
        }

        @Override
        public boolean onItemMoved(int from, int to) {
            // A move onto the same row, or from or to a negative position, is refused with false
            // and leaves orderChanged untouched.
            if (from == to || from < 0 || to < 0) {
                return false;
            }

            if (adapter != null) {
                // The pin is fetched before removeAt, and to is applied to the list after that
                // removal. For example, moving from 0 to 2 in three rows removes the first row,
                // leaving two, then inserts it with index 2.
                Pin pin = (Pin) adapter.getItem(from);
                adapter.removeAt(from);
                adapter.insert(to, pin);
                adapter.notifyDataSetChanged();
                orderChanged = true;
            }
            // Returns true even when adapter is null, in which case nothing moved.
            return true;
        }
    }
}
