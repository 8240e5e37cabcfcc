/*
 * Runs account flows end to end against a TwitterStubServer: sign-in through WelcomeActivity,
 * restore from the backup preferences, the accounts screen, and the sync MainActivity runs at
 * start. setUp gives every test the same server data: four users, a list owned by alice and
 * another by carol, and one saved search for alice. The SignIn helper launches MainActivity,
 * follows it to WelcomeActivity, authorizes, and hands back the started intent, which the test
 * passes to MainActivity through newIntent. Results are read from the app's local stores and from
 * the server's request log.
 */
package net.galnorio.janetter.android.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.galnorio.janetter.android.activity.AccountsActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.WelcomeActivity;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.image.PreferenceStore;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.AccountRepository;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.SignIn;
import net.galnorio.janetter.android.testing.StubAccounts;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the stand-in: J1 sign in, J2 backup and restore, J3 accounts screen, J22 startup sync. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;
    /**
     * official is created with a fixed id because sign-in is checked for following it; the other
     * users get ids from the server.
     */
    private long alice, bob, carol, official;

    @Before
    public void setUp() throws Exception {
        stub = StubAccounts.startStub();
        alice = stub.createUser("alice", "Alice");
        bob = stub.createUser("bob", "Bob");
        carol = stub.createUser("carol", "Carol");
        official = stub.createUser(191728700L, "app_official", "Official");
        // Each of these lists has one member. listsAndSearchesOf expects exactly one list and one
        // search for alice.
        stub.createList(alice, "Friends", bob);
        stub.createList(carol, "News", official);
        stub.createSavedSearch(alice, "#stub");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private List<String> pinKeys(long userId) {
        List<String> keys = new ArrayList<>();
        // Keys come back in store order, so the sign-in test also checks the order of the default
        // columns.
        for (Pin pin : PinStore.findPinsByUser(context, userId)) keys.add(pin.key);
        return keys;
    }

    private boolean listsAndSearchesOf(long userId) {
        // True once the single list and the single saved search have both been synced into local
        // storage for that user.
        return ListRepository.loadAllLists(context, userId).size() == 1
                && SavedSearchRepository.loadAllSearches(context, userId).size() == 1;
    }

    @Test
    public void signInStoresTheAccountAndOpensItsHomeColumn() throws Exception {
        // Geo is enabled on the server so that the stored geoEnabled flag shows the account
        // settings were fetched and saved.
        stub.setGeoEnabled(alice, true);
        ActivityController<MainActivity> main = SignIn.signInFromLauncher();

        assertEquals("alice", AccountRepository.findByServiceAndId(context, "twitter", alice).screenName);
        // The profile image is saved in app files as the user id with a .png suffix.
        assertTrue(context.getFileStreamPath(alice + ".png").length() > 0);
        assertEquals(Arrays.asList(HomeFragment.homeKey(alice), MentionsFragment.mentionsKey(alice),
                MessageListFragment.buildListKey(alice)), pinKeys(alice));
        // The follow and the list and search sync run in the background, so they are awaited
        // rather than asserted at once.
        SignIn.await(() -> stub.isFollowing(alice, official) && listsAndSearchesOf(alice));
        assertTrue(stub.requests().contains("GET /1.1/account/settings.json"));
        assertTrue(AccountRepository.findByServiceAndId(context, "twitter", alice).geoEnabled);
        assertEquals(HomeFragment.homeKey(alice), main.get().getCurrentContentsKey());
    }

    @Test
    public void refusedRequestTokenShowsTheCodesMessageAndLeavesForMain() throws Exception {
        // Keeps the real consumer key and secret, stored colon-separated, so they can be restored
        // after the failing attempt with another consumer.
        String[] consumer = stub.consumerSetting().split(":");
        stub.setConsumer("other-key", "other-secret");
        ActivityController<MainActivity> main = SignIn.launchMain();
        WelcomeActivity welcome = SignIn.welcome(main).get();
        SignIn.start(welcome);
        // Waits for a showing dialog that is not the progress dialog, which is the error dialog.
        SignIn.await(() -> SignIn.latest().isShowing() && !(SignIn.latest() instanceof ProgressDialog));

        assertEquals(context.getString(R.string.error_613_req_token_null),
                shadowOf((AlertDialog) SignIn.latest()).getMessage().toString());
        SignIn.clickLatest(AlertDialog.BUTTON_POSITIVE);
        // The positive button leads back to MainActivity, and no account has been stored.
        Intent back = SignIn.nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, AccountRepository.getAccountCount(context));

        // Main, with no account and no user id in the intent, sends the user back to sign in again.
        main.newIntent(back);
        // The real consumer is restored before the second attempt so that sign-in can succeed.
        stub.setConsumer(consumer[0], consumer[1]);
        ActivityController<WelcomeActivity> again = SignIn.welcome(main);
        SignIn.start(again.get());
        SignIn.authorize(again, false);
        main.newIntent(SignIn.nextStarted(again.get()));
        assertEquals(HomeFragment.homeKey(alice), main.get().getCurrentContentsKey());
    }

    @Test
    public void backedUpAccountIsRestoredFromTheWelcomeScreen() throws Exception {
        SignIn.signInFromLauncher();
        String token = AccountRepository.findByServiceAndId(context, "twitter", alice).accessToken;
        // Sign-in marks backup data as changed and writes one entry, keyed by the service and user
        // id.
        assertTrue(shadowOf(new BackupManager(context)).isDataChanged());
        assertEquals(Collections.singleton("twitter-" + alice),
                PreferenceStore.getAllPreferences("backup_account_pref").keySet());
        // a new install: the backup comes back, the rest is gone
        AccountRepository.deleteAccount(context, "twitter", alice);
        PinStore.removePinsByUser(context, alice);
        ListRepository.clearLists(context, alice);
        SavedSearchRepository.clearSearches(context, alice);

        ActivityController<MainActivity> main = SignIn.launchMain();
        WelcomeActivity welcome = SignIn.welcome(main).get();
        // Restore reads the backup entry, then starts an activity, which is awaited before its
        // intent is handed to MainActivity.
        welcome.findViewById(R.id.welcome_restore_account).performClick();
        SignIn.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        main.newIntent(SignIn.nextStarted(welcome));

        assertEquals(token, AccountRepository.findByServiceAndId(context, "twitter", alice).accessToken);
        // The restore rebuilds the three default pins and syncs the list and saved search again.
        assertEquals(3, pinKeys(alice).size());
        assertTrue(listsAndSearchesOf(alice));
        assertEquals(HomeFragment.homeKey(alice), main.get().getCurrentContentsKey());
    }

    @Test
    public void emptyBackupShowsTheCodesMessage() {
        WelcomeActivity welcome = SignIn.welcome(SignIn.launchMain()).get();
        welcome.findViewById(R.id.welcome_restore_account).performClick();
        // With no backup entry, restore shows a toast and starts no activity.
        SignIn.await(() -> context.getString(R.string.restore_account_pref_none).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void accountsScreenAddsDeletesAndReorders() throws Exception {
        StubAccounts.addAccount(context, stub, alice, "alice");
        StubAccounts.addAccount(context, stub, carol, "carol");
        ActivityController<MainActivity> main = SignIn.launchMain();
        // Carol's lists database appears once startup sync has run; it is awaited so that its
        // removal can be checked at the end.
        SignIn.await(() -> Arrays.asList(context.databaseList()).contains("lists-" + carol + ".sqlite"));
        shadowOf(main.get()).clickMenuItem(R.id.hardmenu_accounts);
        ActivityController<AccountsActivity> accounts =
                Robolectric.buildActivity(AccountsActivity.class, SignIn.nextStarted(main.get())).setup();

        // The next authorization signs in as bob, adding a third account.
        stub.setCurrentUser(bob);
        accounts.get().findViewById(R.id.setting_header_right_btn).performClick();
        SignIn.authorize(accounts, false);
        ListView list = accounts.get().findViewById(R.id.account_list_view);
        assertEquals(3, list.getCount());
        // The new account gets its three default pins.
        assertEquals(3, pinKeys(bob).size());

        // Row 1 is deleted after confirming in the dialog; carol's account is the one removed.
        list.getChildAt(1).findViewById(R.id.account_list_row_delete_button).performClick();
        SignIn.clickLatest(AlertDialog.BUTTON_POSITIVE);
        SignIn.await(() -> list.getCount() == 2);
        assertNull(AccountRepository.findByServiceAndId(context, "twitter", carol));

        // Row 1 is dropped just below row 0's top, moving it first; leaving the screen then saves
        // the order bob, alice.
        drag(list, list.getChildAt(1), list.getChildAt(0).getTop() + 1);
        accounts.get().findViewById(R.id.setting_header_left_btn).performClick();
        SignIn.await(() -> shadowOf(accounts.get()).peekNextStartedActivity() != null);
        main.newIntent(SignIn.nextStarted(accounts.get()));

        assertEquals(Arrays.asList(bob, alice), AccountRepository.getAccountIds(context));
        // Deleting carol also removes her lists database, which happens asynchronously, hence the
        // wait.
        SignIn.await(() -> !Arrays.asList(context.databaseList()).contains("lists-" + carol + ".sqlite"));
    }

    /** A long press on the row, then the finger moves to y and lifts. */
    private static void drag(ListView list, View row, int y) {
        // Every event shares down time t. Idling the main looper for one second after DOWN lets
        // the long press fire before the move at 1100 ms and the lift at 1200 ms.
        long t = SystemClock.uptimeMillis();
        // x is the list's horizontal centre, and from is the row's vertical centre.
        float x = list.getWidth() / 2f, from = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startupSyncRefreshesAccountsAndTheConfigurationOnceADay() {
        StubAccounts.addAccount(context, stub, alice, "alice");
        SignIn.launchMain();
        SignIn.await(() -> AccountRepository.findByServiceAndId(context, "twitter", alice).getUser() != null
                && listsAndSearchesOf(alice) && context.getFileStreamPath(alice + ".png").exists()
                && AppPreferences.getHelpConfUrlLen(context) == 23);
        assertEquals("Alice", AccountRepository.findByServiceAndId(context, "twitter", alice).getUser().getDisplayName());

        SignIn.launchMain();
        // Two saved-search fetches show that the second launch ran its sync; only then is the
        // single configuration fetch meaningful.
        SignIn.await(() -> Collections.frequency(stub.requests(), "GET /1.1/saved_searches/list.json") == 2);
        assertEquals(1, Collections.frequency(stub.requests(), "GET /1.1/help/configuration.json"));
    }
}
