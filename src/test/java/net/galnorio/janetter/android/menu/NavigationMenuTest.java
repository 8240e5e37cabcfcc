/*
 * Tests the navigation drawer of MainActivity against a stub Twitter server with one account,
 * alice. Each test pins columns through PinStore before launch, drives the drawer by clicks and
 * then checks that the pin order from pinKeys matches the column pager's key order, so the stored
 * bookmarks and the shown columns stay in step. The refresh-all tests hand the started service
 * intent to a Robolectric ServiceController themselves and read the stub's request log from an
 * offset taken after launch. setUp starts a fresh stub and account for every test, and tearDown
 * stops the stub.
 */
package net.galnorio.janetter.android.menu;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.galnorio.janetter.android.activity.AccountsActivity;
import net.galnorio.janetter.android.activity.JnPreferenceActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.MuteSettingActivity;
import net.galnorio.janetter.android.adapter.ColumnPagerAdapter;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.service.MultiTimelineUpdateService;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.SortableListView;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.galnorio.janetter.android.menu.Drawer.context;
import static net.galnorio.janetter.android.menu.Drawer.pinKeys;
import static net.galnorio.janetter.android.menu.Drawer.settle;
import static net.galnorio.janetter.android.menu.Drawer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the drawer's account pages, the bookmarks page (open, reorder, remove) and refresh all. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {
    private TwitterStubServer stub;
    private long alice;
    /**
     * search is a plain column key written out by hand, while home and mentions are built in setUp
     * from alice's id.
     */
    private String home, mentions, search = "search.java";

    @Before
    public void setUp() throws Exception {
        stub = StubAccounts.startStub();
        // Drawer.nextUserId gives alice an id no earlier test used; the second account in the
        // first test takes its id from the stub instead.
        alice = stub.createUser(Drawer.nextUserId(), "alice", "Alice");
        StubAccounts.addAccount(context(), stub, alice, "alice");
        home = HomeFragment.homeKey(alice);
        mentions = MentionsFragment.mentionsKey(alice);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Each pin's sort order is one past the current last, so pin(a, b) appends a and then b after
     * whatever is already pinned, in argument order.
     */
    private void pin(String... keys) {
        for (String key : keys) PinStore.addPin(context(), new Pin(key, alice, key, PinStore.getLastSortOrder(context()) + 1));
    }

    /**
     * Reads the pager adapter's keys in index order, which is the order of the columns on screen,
     * for comparison with pinKeys.
     */
    private static List<String> columns(MainActivity activity) {
        ColumnPagerAdapter adapter = (ColumnPagerAdapter) ((ViewPager) activity.findViewById(R.id.main_contents_pager)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) keys.add(adapter.getKey(i));
        return keys;
    }

    @Test
    public void accountPageOpensAColumnAndTheHeaderButtonPinsIt() {
        // A second account gives the account selector two entries, so the test can switch the
        // drawer to an account other than the first.
        long bob = stub.createUser("bobby", "Bob");
        StubAccounts.addAccount(context(), stub, bob, "bobby");
        // Only home is pinned, so pinning bob's mentions later must append it as the second key.
        pin(home);
        MainActivity activity = Drawer.launch(stub);
        Drawer.open(activity);

        ViewGroup accounts = activity.findViewById(R.id.navmenu_account_select_area);
        // Child 0 is alice and child 1 is bob; the header shows bob's screen name once his page is
        // selected.
        assertEquals(2, accounts.getChildCount());
        accounts.getChildAt(1).performClick();
        settle();
        assertEquals("@bobby", ((TextView) activity.findViewById(R.id.navmenu_header_account_name)).getText().toString());
        ExpandableListView rows = activity.findViewById(R.id.navmenu_list);
        rows.performItemClick(rows.getChildAt(2), 2, 0); // profile, home, mentions, messages
        settle();

        // A column that is not bookmarked opens in the stack view rather than in the pager, and
        // the add-bookmark button is shown for it.
        assertFalse(activity.isMenuOpen());
        assertEquals(MentionsFragment.mentionsKey(bob), activity.getCurrentContentsKey());
        assertTrue(activity.findViewById(R.id.main_contents_stack).isShown());
        View addBookmark = activity.findViewById(R.id.main_contents_addbm_btn);
        assertTrue(addBookmark.isShown());

        addBookmark.performClick();
        settle();
        // Pinning appends bob's mentions after home; the pager then shows the new column and the
        // add-bookmark button hides.
        assertEquals(Arrays.asList(home, MentionsFragment.mentionsKey(bob)), pinKeys());
        assertEquals(pinKeys(), columns(activity));
        assertTrue(activity.findViewById(R.id.main_contents_pager).isShown());
        assertFalse(addBookmark.isShown());

        // the settings page's rows open their screens
        Drawer.open(activity);
        activity.findViewById(R.id.navmenu_setting_btn_block).performClick();
        settle();
        int[] settingRows = {R.id.navmenu_setting_general, R.id.navmenu_setting_mute, R.id.navmenu_setting_account};
        Class<?>[] screens = {JnPreferenceActivity.class, MuteSettingActivity.class, AccountsActivity.class};
        // getNextStartedActivity removes each intent as it reads it, so each pass checks only the
        // screen started by its own row: general settings, mute settings and accounts.
        for (int i = 0; i < settingRows.length; i++) {
            activity.findViewById(settingRows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Starting a settings screen also closes the drawer.
        assertFalse(activity.isMenuOpen());
    }

    @Test
    public void bookmarksToggleReorderAndRemoveKeepTheirOrder() {
        pin(home, mentions, search);
        MainActivity activity = Drawer.launch(stub);
        Drawer.open(activity);

        // the messages row's bookmark toggle on the account page pins it last
        ((ViewGroup) activity.findViewById(R.id.navmenu_account_select_area)).getChildAt(0).performClick();
        settle();
        ExpandableListView rows = activity.findViewById(R.id.navmenu_list);
        rows.getChildAt(3).findViewById(R.id.navmenu_item_is_bookmark).performClick();
        Drawer.confirm();
        String messages = MessageListFragment.buildListKey(alice);
        assertEquals(Arrays.asList(home, mentions, search, messages), pinKeys());

        // bookmarks page: edit, carry the first row onto the third, done
        activity.findViewById(R.id.navmenu_bookmark_btn_block).performClick();
        settle();
        // The same button enters and leaves edit mode, and leaving it stores the new order.
        View edit = activity.findViewById(R.id.navmenu_bookmark_multi_btn);
        edit.performClick();
        settle();
        SortableListView list = activity.findViewById(R.id.navmenu_list);
        View first = list.getChildAt(0), third = list.getChildAt(2);
        // Drag by hand: press over the first row, start the drag with a long click at position 0,
        // then move and release over the third row. Home goes from index 0 to 2, giving mentions,
        // search, home, messages.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, third.getTop() + 5, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, third.getTop() + 5, 0));
        edit.performClick();
        settle();
        assertEquals(Arrays.asList(mentions, search, home, messages), pinKeys());
        // The pager is rebuilt from the new order, so its columns follow the bookmarks.
        assertEquals(pinKeys(), columns(activity));

        // remove the first bookmark
        edit.performClick();
        settle();
        // Row 0 is now mentions; its delete button also asks for confirmation.
        list.getChildAt(0).findViewById(R.id.navmenu_item_delete).performClick();
        Drawer.confirm();
        assertEquals(Arrays.asList(search, home, messages), pinKeys());
        assertEquals(pinKeys(), columns(activity));

        // a tap outside edit mode opens the bookmarked column
        edit.performClick();
        settle();
        // After the removal the rows are search, home, messages, so position 1 opens home.
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        assertEquals(home, activity.getCurrentContentsKey());
        assertFalse(activity.isMenuOpen());
    }

    /** Clicks the refresh-all button and hands the started service intent to a running service. */
    private static ServiceController<MultiTimelineUpdateService> refreshAll(MainActivity activity,
            ServiceController<MultiTimelineUpdateService> service, int startId) {
        activity.findViewById(R.id.navmenu_bookmark_all_refresh).performClick();
        // getNextStartedService removes the intent the button started. The first call builds and
        // creates the service; later calls pass the new intent to the same running instance, and
        // startId tells the two starts apart.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        service = service == null ? Robolectric.buildService(MultiTimelineUpdateService.class, intent).create() : service.withIntent(intent);
        return service.startCommand(0, startId);
    }

    /**
     * Keeps only timeline and search requests sent at or after index from, so other requests made
     * during the test are left out.
     */
    private List<String> timelineRequests(int from) {
        List<String> out = new ArrayList<>();
        for (String r : stub.requests().subList(from, stub.requests().size())) {
            if (r.contains("timeline") || r.contains("search/")) out.add(r);
        }
        return out;
    }

    @Test
    public void refreshAllUpdatesEveryBookmarkUnderAProgressNotification() {
        pin(home, mentions);
        MainActivity activity = Drawer.launch(stub);
        // Drains the service intents started at launch, so refreshAll picks up the button's intent
        // and not a start-up one.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) { } // start-up refreshes
        Drawer.open(activity);
        int from = stub.requests().size();
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        refreshAll(activity, null, 1);
        // One notification is shown while the refresh runs and is removed when it ends.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        until(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        // Each bookmark is fetched once, in pin order.
        assertEquals(Arrays.asList("GET /1.1/statuses/home_timeline.json", "GET /1.1/statuses/mentions_timeline.json"), timelineRequests(from));
    }

    @Test
    public void cancelStopsRefreshAllBeforeTheNextBookmark() {
        pin(home, mentions, search);
        MainActivity activity = Drawer.launch(stub);
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) { }
        Drawer.open(activity);
        int from = stub.requests().size();

        synchronized (stub) { // the stand-in answers nothing until the cancel has been taken
            ServiceController<MultiTimelineUpdateService> service = refreshAll(activity, null, 1);
            // While the stub is locked, home's request blocks, so this wait ends with the service
            // stuck on the first bookmark.
            until(() -> TimelineInfoStore.isActive(home));
            refreshAll(activity, service, 2); // the button now cancels
            // The service stops itself after the cancel instead of going on to the next bookmark.
            until(() -> shadowOf(service.get()).isStoppedBySelf());
        }
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        // Only home's timeline was requested; the refresh never reached mentions or search.
        assertEquals(Arrays.asList("GET /1.1/statuses/home_timeline.json"), timelineRequests(from));
    }
}
