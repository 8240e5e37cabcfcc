package net.galnorio.janetter.android.fragment.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.Reloadable;
import net.galnorio.janetter.android.fragment.BaseFragment;
import net.galnorio.janetter.android.fragment.BaseNavigationFragment;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchEntry;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.view.NavigationMenuButton;

/**
 * Navigation menu with fixed buttons for search, bookmarks and settings, one button per account,
 * and a center area. The selected button decides which content fragment fills the center area.
 */
public class NavigationMenuFragment extends BaseFragment implements NavigationMenuButton.OnNavigationMenuButtonClickListener, Reloadable {

    public static interface NavigationMenuCallback {
        void onClickHome();
        void onClickMentions();
        void onClickProfile();
        void onClickFavorites();
        void onClickLists();
        void onClickDirectMessages();
        void onClickSearch();
        void onClickPreferences();
        void openTimeline(String timelineKey, long auth_user_id, Bundle options);
        void onClickLogout();
        void onBookmarksLoaded(List<Pin> bookmarks);
        void onBookmarkAdded(Pin pin);
        void onClickSearchBlock();
        void onBookmarkRemoved(Pin pin);
    }

    private static final String TAG = NavigationMenuFragment.class.getSimpleName();

    private View rootView;
    private View leftArea;
    private ViewGroup centerArea;
    private View rightArea;
    private NavigationMenuButton searchButton;
    private NavigationMenuButton bookmarkButton;
    private NavigationMenuButton settingButton;
    private LinearLayout accountSelectArea;

    private List<Account> accounts;
    private Map<Long, List<UserListEntry>> bookmarkTimelines;
    private Map<Long, List<SavedSearchEntry>> pinTimelines;
    private BaseNavigationFragment contentFragment;

    /**
     * Returns the position in accounts, or -1 if no account matches. Account buttons are added in
     * the same order, so this is also the child index in accountSelectArea.
     */
    private int findAccountIndex(long userId) {
        for (int i = 0; i < accounts.size(); i++) {
            final Account account = accounts.get(i);
            if (account.accountId == userId)
                return i;
        }
        return -1;
    }

    private int countUnread(long calleeUserId, String key) {
        return TimelineInfoStore.getCount(key);
    }

    private void setupButton(NavigationMenuButton button, Bitmap bm) {
        button.setIcon(bm);
        button.showIconBase();
        button.showIconCover();
        setButtonListener(button);
    }

    private void setButtonListener(NavigationMenuButton button) {
        // set listener
        button.setOnClickNavigationMenuButtonListener(this);
    }

    private void setButtonIcon(NavigationMenuButton button, int res) {
        button.setIcon(res);
        setButtonListener(button);
    }

    private void resetButtons() {
        searchButton.unfocus();
        settingButton.unfocus();
        bookmarkButton.unfocus();

        for (int i = 0, n = accountSelectArea.getChildCount(); i < n; i++) {
            NavigationMenuButton navigationMenuButton = (NavigationMenuButton) accountSelectArea.getChildAt(i);
            navigationMenuButton.unfocus();
        }
    }

    /* ===== unread badge ==== */
    private void updateBadge(NavigationMenuButton button, long userId) {
        // Marks the button as soon as home, mentions or direct messages has a positive count, and
        // skips the remaining checks. The mark is cleared only when all three are zero.
        int unread = countUnread(userId, HomeFragment.homeKey(userId));
        if (unread > 0) {
            button.markUnread();
            return;
        }

        unread = countUnread(userId, MentionsFragment.mentionsKey(userId));
        if (unread > 0) {
            button.markUnread();
            return;
        }

        unread = countUnread(userId, MessageListFragment.buildListKey(userId));
        if (unread > 0) {
            button.markUnread();
            return;
        }

        button.clearUnread();
    }

    private void updateBookmarkBadge() {
        // The first pin with a positive count marks the bookmark button. The mark is cleared when
        // there are no pins or none has unread items.
        for (Pin pin : PinStore.getAllPins(getAppContext())) {
            if (TimelineInfoStore.getCount(pin.key) > 0) {
                bookmarkButton.markUnread();
                return;
            }
        }
        bookmarkButton.clearUnread();
    }
    /* ===== create fragment ==== */
    private void replaceContent(BaseNavigationFragment fragment) {
        // The field points to the new fragment at once, while commit() only schedules the swap.
        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        this.contentFragment = fragment;
        ft.replace(R.id.navmenu_center, fragment);
        ft.commit();
    }

    /**
     * Which content is shown: 0 search, 1 bookmarks, 2 account timeline, 3 settings. The casts on
     * contentFragment below depend on this. BookmarkFragment is assumed only in mode 1,
     * AccountTimelineFragment only in mode 2.
     */
    private int mode = 1;

    private void showAccountTimeline(long userId, String screenName) {
        mode = 2;

        // Kept so rebuildAccountButtons can refocus this account's button, or fall back to
        // bookmarks if the account is gone.
        selectedUserId = userId;

        final long userId1 = userId;
        final BaseNavigationFragment f = AccountTimelineFragment.newInstance(userId1, screenName);
        replaceContent(f);
    }
    private void showBookmarkTimeline() {
        mode = 1;

        // Passes the current refresh state so a new bookmark view starts with the matching
        // refreshing indicator.
        final BaseNavigationFragment f = BookmarkFragment.newInstance(refreshingBookmarks);
        replaceContent(f);
    }

    private void showSearch() {
        mode = 0;

        // Search always uses the first account, so accounts must not be empty here. A stored woeid
        // of -1 means none is set, and the account's own woeid is used instead.
        final Account account = accounts.get(0);
        int woeid = AppPreferences.getTrendWoeid(getAppContext());
        if (woeid == -1) {
            woeid = account.woeid;
        }

        if (account != null) {
            final long userId = account.accountId;
            final BaseNavigationFragment f = SearchFragment.newInstance(userId, woeid);
            replaceContent(f);
        }
    }

    private void showSettings() {
        mode = 3;

        final BaseNavigationFragment f = SettingsFragment.newInstance();
        replaceContent(f);
    }

    private void selectButton(NavigationMenuButton button) {
        resetButtons();
        button.focus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bookmarks are the initial content.
        showBookmarkTimeline();
        selectButton(bookmarkButton);
    }

    @Override
    public void onMenuButtonClick(NavigationMenuButton btn) {
        // Fixed buttons are matched by id. Any other button is an account button whose tag holds
        // its Account, set in rebuildAccountButtons. A button without a tag only takes focus.
        if (btn.getId() == R.id.navmenu_search_btn_block) {
            showSearch();
        } else if (btn.getId() == R.id.navmenu_bookmark_btn_block) {
            showBookmarkTimeline();
        } else if (btn.getId() == R.id.navmenu_setting_btn_block) {
            showSettings();
        } else {
            final Object tag = btn.getTag();
            if (tag != null) {
                final Account account = (Account) tag;
                showAccountTimeline(account.accountId, account.screenName);
            }
        }
        // Focus moves to the clicked button in every branch.
        selectButton(btn);
    }

    public void onTimelineRefreshStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showView(leftArea);
                showView(rightArea);
            }
        });

        if (contentFragment != null) {
            contentFragment.setHidden();
        }
    }

    private int leftWidth = 0, rightWidth = 0, totalWidth = 0;

    public void onTimelineRefreshEnd() {
        // get last size
        leftWidth = leftArea.getWidth();
        rightWidth = rightArea.getWidth();
        totalWidth = calcTotalWidth();

        handler.post(new Runnable() {
            @Override
            public void run() {
                hideView(leftArea);
                hideView(rightArea);
            }
        });

        if (contentFragment != null) {
            contentFragment.setShown();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * Counts only the left and center areas. For example, 80 + 240 gives 320, whatever the right
     * area's width.
     */
    public int calcTotalWidth() {
        return leftArea.getWidth() + centerArea.getWidth();
    }

    public void updateLayout() {
        hideView(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");

        getJanetterApplication();

        // Start with empty maps so the loaders have a non-null object to synchronize on the first
        // time.
        this.bookmarkTimelines = new HashMap<Long, List<UserListEntry>>();
        this.pinTimelines = new HashMap<Long, List<SavedSearchEntry>>();

        rootView = inflater.inflate(R.layout.navmenu, null);

        leftArea = (ViewGroup) rootView.findViewById(R.id.navmenu_left);
        centerArea = (ViewGroup) rootView.findViewById(R.id.navmenu_center);
        rightArea = (ViewGroup) rootView.findViewById(R.id.navmenu_right);

        searchButton = (NavigationMenuButton) rootView.findViewById(R.id.navmenu_search_btn_block);
        bookmarkButton = (NavigationMenuButton) rootView.findViewById(R.id.navmenu_bookmark_btn_block);
        settingButton = (NavigationMenuButton) rootView.findViewById(R.id.navmenu_setting_btn_block);
        accountSelectArea = (LinearLayout) rootView.findViewById(R.id.navmenu_account_select_area);

        setButtonIcon(searchButton, R.drawable.search_icon);
        setButtonIcon(bookmarkButton, R.drawable.add_bm_icon);
        setButtonIcon(settingButton, R.drawable.gear_icon);

        rootView.findViewById(R.id.navmenu_bird_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse("http://twitter.com");
                final Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        // Must run after accountSelectArea is found, because it adds the account buttons to it.
        rebuildAccountButtons();
        updateBookmarkBadge();

        return rootView;
    }

    public void onNewTweet(long userId) {
        int accountIndex = findAccountIndex(userId);
        if (accountIndex < 0) {
            AppLog.warn(TAG, "gotNewTweetOnUpdateTimeline: invalid userid. " + userId);
            return;
        }

        // Depends on the child order matching accounts, as set up in rebuildAccountButtons.
        final NavigationMenuButton button = (NavigationMenuButton) accountSelectArea.getChildAt(accountIndex);
        updateBadge(button, userId);

        if (contentFragment != null) {
            contentFragment.onLoadStart();
        }
    }

    public void onBookmarkRefreshProgress() {
        if (contentFragment != null) {
            contentFragment.onLoadEnd();
        }
    }

    public void refreshBadges() {
        for (int i = 0, n = accountSelectArea.getChildCount(); i < n; i++) {
            // Assumes there are as many children as accounts, in the same order, both coming from
            // the last rebuild.
            Account account = accounts.get(i);
            long userId = account.accountId;
            int accountIndex = i;

            final NavigationMenuButton button = (NavigationMenuButton) accountSelectArea.getChildAt(accountIndex);
            updateBadge(button, userId);
        }

        updateBookmarkBadge();

        if (contentFragment != null) {
            contentFragment.onFirstShow();
        }
    }

    public void onBookmarkStatus(String key, boolean status) {
        // The cast holds because mode 1 is set exactly when a BookmarkFragment is shown.
        if (contentFragment != null && mode == 1){
            ((BookmarkFragment)contentFragment).refreshBookmark(key, status);
        }
    }

    public void onFinishRefreshBookmarkTimelines() {
        AppLog.debug(TAG, "onFinishRefreshBookmarkTimelines");
        // Stored even when no bookmark view is shown, so showBookmarkTimeline can pass it to the
        // next one.
        refreshingBookmarks = false;

        if (contentFragment != null && mode == 1) {
            ((BookmarkFragment)contentFragment).setRefreshing(false);
        }
    }

    public void onStartRefreshBookmarkTimelines() {
        AppLog.debug(TAG, "onStartRefreshBookmarkTimelines");
        refreshingBookmarks = true;

        if (contentFragment != null && mode == 1) {
            ((BookmarkFragment)contentFragment).setRefreshing(true);
        }
    }

    public void refreshPins() {
        if (contentFragment != null) {
            contentFragment.onClearSelection();
        }
    }

    public void loadAccounts() {
        this.accounts = AccountRepository.getAccounts(getAppContext());
    }

    private long selectedUserId = -1L;
    private boolean refreshingBookmarks = false;

    /**
     * Reloads accounts, their lists and their saved searches, then recreates every account button.
     */
    public void rebuildAccountButtons() {
        loadAccounts();
        loadBookmarkTimelines();
        loadPinTimelines();

        // Old buttons are dropped so the children stay in step with accounts.
        accountSelectArea.removeAllViews();
        boolean findSelectedAccount = false;

        for (Account account : accounts) {
            long userId = account.accountId;
            NavigationMenuButton button = new NavigationMenuButton(getAppContext());

            Bitmap bm = ImageUtils.loadProfileImage(getAppContext(), userId);
            setupButton(button, bm);

            button.setTag(account);
            updateBadge(button, userId);
            accountSelectArea.addView(button);

            if (userId == selectedUserId) {
                findSelectedAccount = true;
                selectButton(button);
            }
        }

        // If the shown account timeline belongs to an account that is no longer listed, go back to
        // bookmarks.
        if (mode == 2 && findSelectedAccount == false) {
            showBookmarkTimeline();
            selectButton(bookmarkButton);
        }
    }

    public void refreshBookmarkCheckbox(String key) {
        AppLog.debug(TAG, "refreshBookmarkCheckbox " + key);

        // The cast holds only because mode 2 means an AccountTimelineFragment is shown.
        if (contentFragment != null && mode == 2) {
            ((AccountTimelineFragment)contentFragment).refreshBookmarkCheckbox(key);
        }
    }

    public void loadBookmarkTimelines() {
        Map<Long, List<UserListEntry>> timelines = new HashMap<Long, List<UserListEntry>>();
        for (Account account : accounts) {
            timelines.put(
                    account.accountId,
                    ListRepository.loadAllLists(getAppContext(), account.accountId)
            );
        }

        // The new map is filled completely before it replaces the field.
        synchronized (bookmarkTimelines) {
            this.bookmarkTimelines = timelines;
        }
    }

    public void refreshPinList() {
        AppLog.debug(TAG, "refreshPinList");
        if (contentFragment != null) {
            contentFragment.onEmpty();
        }
    }

    public void loadPinTimelines() {
        Map<Long, List<SavedSearchEntry>> timelines = new HashMap<Long, List<SavedSearchEntry>>();
        for (Account account : accounts) {
            timelines.put(
                    account.accountId,
                    SavedSearchRepository.loadAllSearches(getAppContext(), account.accountId)
            );
        }

        synchronized (pinTimelines) {
            this.pinTimelines = timelines;
        }
    }

    public void showMenu() {
        showView(rootView);
    }

    @Override
    public void reload() {
        if (contentFragment == null)    return;
        contentFragment.reload();
    }
}
