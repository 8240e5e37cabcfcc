/*
 * Drives MainActivity under Robolectric against a stub Twitter server and checks that each column
 * kind loads tweets and shows them as rows. setUp resets the static database helpers, caches and
 * mute-store singletons, starts the server, creates three users (alice follows only bob) and
 * stores alice's account. Each test posts tweets through twitter4j as those users, then pins or
 * opens a column and waits until a matching update-result broadcast has been counted. await plays
 * the host's part by creating and starting every service the app asked for, since Robolectric only
 * records those starts. Rows are read back by building each adapter view and joining its name and
 * text as "name|text".
 */
package net.galnorio.janetter.android.timeline;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.data.KeyValueTable;
import net.galnorio.janetter.android.data.MessageStore;
import net.galnorio.janetter.android.data.SqliteDatabaseHelper;
import net.galnorio.janetter.android.data.TimelineCache;
import net.galnorio.janetter.android.data.TweetTable;
import net.galnorio.janetter.android.fragment.twitter.FavoritesFragment;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.RetweetedTimelineFragment;
import net.galnorio.janetter.android.fragment.twitter.UserListFragment2;
import net.galnorio.janetter.android.fragment.twitter.UserTimelineFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.mute.MuteAppStore;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.model.mute.MuteUserStore;
import net.galnorio.janetter.android.model.mute.MuteWordStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.Host;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.TweetView;
import net.galnorio.janetter.stub.TimelineApi;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading timelines: each column kind opened as the app opens it, loaded from the stand-in
 * through TimelineUpdateService into its tweets-<uid>-<key>.sqlite and shown as rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineColumnsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;
    /**
     * User ids from the stub server; me is the signed-in account, and every column key and pin is
     * built from it.
     */
    private long me, bob, carol;
    /**
     * Set only by start; the reopen test builds its second activity without it and reassigns just
     * main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts so the account stored below lands in freshly opened stores
        // rather than ones left over from an earlier test.
        restartProcess();
        stub = StubAccounts.startStub();
        me = stub.createUser("alice", "Alice Example");
        bob = stub.createUser("bob", "Bob Example");
        carol = stub.createUser("carol", "Carol Example");
        // Only bob is followed, so carol's tweets must stay out of home while being visible to
        // user, favorites and list columns.
        stub.follow(me, bob);
        StubAccounts.addAccount(app, stub, me, "alice");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void homeShowsOwnAndFollowedTweetsWithNameTimeAndThumbnail() throws Exception {
        // Posted oldest first: carol, bob, then alice with media id 77, so home, newest first,
        // should show alice then bob, and never carol.
        post(carol, "not followed");
        post(bob, "hello from bob");
        post(me, "my picture", 77L);
        String home = HomeFragment.homeKey(me);
        start(home);

        assertEquals(Arrays.asList("Alice Example|my picture pic.twitter.com/m77", "Bob Example|hello from bob"), rowsOf(home));
        TweetView mine = rowViews(home).get(0);
        assertFalse(((TextView) mine.findViewById(R.id.tweet_created_at)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tweet_thumb_block).getVisibility());
        assertTrue(app.getDatabasePath(TimelineCache.getDbFileName(me, home)).exists());
        // The thumbnail is fetched after the row is shown, so the request log is polled rather
        // than checked once.
        await(() -> stub.requests().contains("GET /media/77.png:thumb"));
    }

    @Test
    public void swipingToMentionsShowsTweetsMentioningMe() throws Exception {
        post(bob, "hi @alice");
        post(bob, "hi @carol");
        // Two pins give the pager two pages; index 1 is the mentions page.
        start(HomeFragment.homeKey(me), MentionsFragment.mentionsKey(me));

        ((ViewPager) main.findViewById(R.id.main_contents_pager)).setCurrentItem(1);
        await(() -> MentionsFragment.mentionsKey(me).equals(main.getCurrentContentsKey()));
        assertEquals(Arrays.asList("Bob Example|hi @alice"), rowsOf(MentionsFragment.mentionsKey(me)));
    }

    @Test
    public void favoritesColumnShowsFavoritedTweets() throws Exception {
        // post returns the new tweet's id, which the favorite call needs.
        TimelineApi.favorite(stub, me, post(carol, "worth keeping"));
        post(carol, "not kept");
        assertEquals(Arrays.asList("Carol Example|worth keeping"), open(FavoritesFragment.favoritesKey(me, "alice"), null));
    }

    @Test
    public void userColumnShowsThatUsersTweets() throws Exception {
        post(bob, "bob speaks");
        post(me, "alice speaks");
        assertEquals(Arrays.asList("Bob Example|bob speaks"), open(UserTimelineFragment.makeUserKey(bob, "bob"), null));
    }

    @Test
    public void retweetsOfMeColumnShowsMyRetweetedTweets() throws Exception {
        // bob retweets alice's tweet; the second tweet stays unretweeted and must not appear.
        TimelineApi.retweet(stub, bob, post(me, "retweet this"));
        post(me, "nobody retweets this");
        assertEquals(Arrays.asList("Alice Example|retweet this"), open(RetweetedTimelineFragment.makeRetweetedKey(me), null));
    }

    @Test
    public void listColumnShowsMembersTweets() throws Exception {
        long list = stub.createList(me, "Friends", carol);
        post(carol, "from a member");
        post(bob, "from outside");
        Bundle args = new Bundle();
        // The list column reads its title from this argument.
        args.putString("list_name", "Friends");
        assertEquals(Arrays.asList("Carol Example|from a member"), open(UserListFragment2.listKey(list), args));
    }

    @Test
    public void searchColumnShowsMatchingTweets() throws Exception {
        post(bob, "about #stub things");
        post(carol, "other things");
        start(HomeFragment.homeKey(me));
        // Search columns are keyed as "search." plus the query, so the update waited on is for
        // that key.
        update("search.#stub", () -> main.openSearchContents("#stub", me));
        assertEquals(Arrays.asList("Bob Example|about #stub things"), rowsOf("search.#stub"));
    }

    @Test
    public void retweetTimelineShowsItsDeprecatedMessage() throws Exception {
        start(HomeFragment.homeKey(me));
        // Opened directly; the column answers with a toast, and the zero count below shows no
        // update ran for it.
        main.openContents("rt_by_me." + me + ".alice", me, null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.deprecated_retweets_timeline), ShadowToast.getTextOfLatestToast());
        assertEquals(0, updates("rt_by_me." + me + ".alice"));
    }

    @Test
    public void gapRowAtTheEndFetchesOlderAndPullFetchesNewer() throws Exception {
        // With a page size of 20 and 30 tweets, the first load gets t30..t11, so the oldest row
        // t11 carries the gap marker.
        pagingCount("20");
        for (int i = 1; i <= 30; i++) post(bob, "t" + i);
        String home = HomeFragment.homeKey(me);
        start(home);
        assertEquals(20, rowsOf(home).size());
        assertTrue(gapShownAt(home, "t11"));

        // Filling the gap fetches t10..t1: 20 + 10 = 30 rows with t1 last and the marker gone; a
        // pull then adds t31 at the top.
        clickGap(home, "t11");
        assertEquals(30, rowsOf(home).size());
        assertFalse(gapShownAt(home, "t11"));
        assertEquals("Bob Example|t1", rowsOf(home).get(29));

        post(bob, "t31");
        pull(home);
        assertEquals(31, rowsOf(home).size());
        assertEquals("Bob Example|t31", rowsOf(home).get(0));
    }

    @Test
    public void gapBetweenPagesIsMarkedAndFilled() throws Exception {
        pagingCount("20");
        // "old" is loaded first; 25 newer tweets then arrive, and a pull of 20 gets n25..n6,
        // giving 21 rows with a gap below n6 where n5..n1 are missing.
        post(bob, "old");
        String home = HomeFragment.homeKey(me);
        start(home);
        for (int i = 1; i <= 25; i++) post(bob, "n" + i);
        pull(home);
        assertEquals(21, rowsOf(home).size());
        assertTrue(gapShownAt(home, "n6"));

        // Filling it adds the 5 missing tweets: 21 + 5 = 26, with "old" back at index 25.
        clickGap(home, "n6");
        assertEquals(26, rowsOf(home).size());
        assertFalse(gapShownAt(home, "n6"));
        assertEquals("Bob Example|old", rowsOf(home).get(25));
    }

    @Test
    public void reopenedColumnShowsItsCachedTweets() throws Exception {
        post(bob, "cached");
        String home = HomeFragment.homeKey(me);
        start(home);
        // The server is stopped so the second activity can only show rows from the column's cache
        // database.
        controller.pause().stop().destroy();
        stub.stop();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No update broadcast is awaited here because nothing can be fetched; the fragment
        // appearing is the signal.
        await(() -> fragment(home) != null);
        assertEquals(Arrays.asList("Bob Example|cached"), rowsOf(home));
    }

    @Test
    public void mutedWordDropsTweetOnArrival() throws Exception {
        // The word is muted before the first load, so the tweet is dropped as it arrives rather
        // than hidden later.
        MuteRepository.forType(app, MuteRepository.TYPE_WORD).add(new MuteItem("spoiler"));
        post(bob, "a spoiler here");
        post(bob, "nothing to hide");
        start(HomeFragment.homeKey(me));
        assertEquals(Arrays.asList("Bob Example|nothing to hide"), rowsOf(HomeFragment.homeKey(me)));
    }

    private void pagingCount(String count) {
        // commit writes synchronously, and reloadSettings makes AppSettings see the new paging
        // count before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_paging_count_key), count).commit();
        AppSettings.reloadSettings(app);
    }

    /** Drops what a new process would not have: the shared database helpers and caches of earlier tests. */
    private static void restartProcess() throws Exception {
        // Static state survives between Robolectric tests while the application and data directory
        // are new each time, so open helpers would point at stale files.
        TweetTable.closeAll();
        TimelineInfoStore.clearCache();
        for (Class<?> c : Arrays.asList(KeyValueTable.class, MessageStore.class)) {
            Field f = c.getDeclaredField("instances");
            f.setAccessible(true);
            // Each helper is closed before the map is cleared, so no open database is lost without
            // being released.
            for (Object helper : ((Map<?, ?>) f.get(null)).values()) ((SqliteDatabaseHelper) helper).closeDatabase();
            ((Map<?, ?>) f.get(null)).clear();
        }
        for (Class<?> c : Arrays.asList(MuteUserStore.class, MuteWordStore.class, MuteAppStore.class)) {
            // Nulling each singleton makes the mute stores load again from the new application's
            // data.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    // ---- the app as a user reaches it, with the host's part (started services) played here ----

    private void start(String... pinnedKeys) {
        List<Pin> pins = new ArrayList<>();
        // Pins get order numbers 1..n in argument order, taken from the list size before each add.
        for (String key : pinnedKeys) pins.add(new Pin(key, me, "", pins.size() + 1));
        PinStore.addPins(app, pins);
        // Building the activity starts a multi update of the pinned columns; waiting for one more
        // multi-update broadcast than before means all of them have finished.
        int before = updates(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        await(() -> updates(null) > before);
    }

    private List<String> open(String key, Bundle args) {
        // Other columns are opened from a running app with only home pinned, and their own update
        // broadcast is awaited.
        start(HomeFragment.homeKey(me));
        int before = updates(key);
        main.openContents(key, me, args);
        await(() -> updates(key) > before);
        return rowsOf(key);
    }

    /** Runs the action and waits until the column's update has come back to it. */
    private void update(String key, Runnable action) {
        // The count is taken before the action, so a broadcast from an earlier update of the same
        // key is not mistaken for this one.
        int before = updates(key);
        action.run();
        await(() -> updates(key) > before);
    }

    /**
     * Update results broadcast so far for the key, or with a null key for the pinned columns (the
     * multi update's own result, sent after each column's).
     */
    private int updates(String key) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) { // services broadcast meanwhile
            // A null key counts only multi-update results; otherwise only single-column results
            // whose contents-key extra equals the key.
            if (key == null ? "JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE".equals(i.getAction())
                    : "JN_ACTION_RECEIVE_TIMELINE_UPDATE".equals(i.getAction()) && key.equals(i.getStringExtra("JN_EX_S_CONTENTS_KEY"))) n++;
        }
        return n;
    }

    private long post(long userId, String text, long... mediaIds) throws Exception {
        // Each post uses the author's own access token, so the server records the right user as
        // its author.
        String[] token = stub.issueAccessToken(userId);
        Twitter twitter = TwitterProvider.createTwitterWithToken(1, token[0], token[1]);
        StatusUpdate update = new StatusUpdate(text);
        // Media ids are attached only when given; the stub renders id 77 as the
        // pic.twitter.com/m77 link seen in the row text.
        if (mediaIds.length > 0) update.setMediaIds(mediaIds);
        return twitter.updateStatus(update).getId();
    }

    private Fragment fragment(String key) {
        return main.getSupportFragmentManager().findFragmentByTag(key);
    }

    /** The rows of the column's list, each as the list's adapter makes it. */
    private List<TweetView> rowViews(String key) {
        ListView list = Host.findList(fragment(key).getView());
        // Unwrapping the header adapter keeps positions free of header and footer rows; this cast
        // assumes the list is wrapped.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return new AbstractList<TweetView>() {
            // Each get builds a fresh row view (no convert view), so the list reflects the
            // adapter's current data whenever it is read.
            @Override public TweetView get(int i) { return (TweetView) adapter.getView(i, null, list); }
            @Override public int size() { return adapter.getCount(); }
        };
    }


    /** "name|text" of each row. */
    private List<String> rowsOf(String key) {
        List<String> rows = new ArrayList<>();
        for (TweetView t : rowViews(key)) {
            rows.add(((TextView) t.findViewById(R.id.tweet_user_name)).getText() + "|"
                    + ((TextView) t.findViewById(R.id.tweet_text)).getText().toString().trim());
        }
        return rows;
    }

    private TweetView row(String key, String text) {
        for (TweetView t : rowViews(key)) {
            // Matches the trimmed text exactly and returns the first such row; a missing row fails
            // with the rows actually shown.
            if (((TextView) t.findViewById(R.id.tweet_text)).getText().toString().trim().equals(text)) return t;
        }
        throw new AssertionError("no row " + text + " in " + rowsOf(key));
    }

    private boolean gapShownAt(String key, String text) {
        return row(key, text).findViewById(R.id.tweet_gap_block).getVisibility() == View.VISIBLE;
    }

    /** Drags the column's list down past its pull header and lets go. */
    private void pull(String key) {
        // The drag goes to the list's parent, which handles the pull gesture.
        View list = Host.findList(fragment(key).getView()), pullable = (View) list.getParent();
        update(key, () -> {
            // Down at y 10, moves to 100 and 400, then up at 400: a 390-pixel drag, enough to pass
            // the pull header.
            for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                // Arguments are down time, event time, action, x 100, y from the step and no meta
                // state; each event is recycled after dispatch.
                MotionEvent event = MotionEvent.obtain(0, 0, e[0], 100, e[1], 0);
                pullable.dispatchTouchEvent(event);
                event.recycle();
            }
        });
    }

    private void clickGap(String key, String text) {
        TweetView row = row(key, text);
        // Clicking the gap block of that row starts the older-tweet fetch, and update waits for
        // its result.
        update(key, () -> row.findViewById(R.id.tweet_gap_block).performClick());
    }

    /** Idles the main looper and runs each service the app started, until the condition holds. */
    @SuppressWarnings("unchecked")
    private void await(BooleanSupplier condition) {
        // A 15-second deadline bounds the loop, since the app's background work really calls the
        // stub server.
        long end = System.currentTimeMillis() + 15000;
        int startId = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    // Each recorded start is replayed as a real create and start command with a
                    // rising start id.
                    Robolectric.buildService(type, service).create().startCommand(0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (condition.getAsBoolean()) {
                // Idles once more after the condition holds so work posted by the last result,
                // such as list refreshes, runs before assertions.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // The timeout message lists the requests the server saw, showing how far the app got.
            if (System.currentTimeMillis() > end) fail("timed out; stand-in saw " + stub.requests());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
