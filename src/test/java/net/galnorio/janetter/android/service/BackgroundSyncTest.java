/*
 * Tests the scheduled timeline refresh with its mention notification, and TweetMarker's last-read
 * sync as MainActivity pauses and resumes. setUp starts a stub with alice and bob, registers
 * alice's account and pins her home timeline, and tearDown clears the accounts store and stops the
 * stub. Work is set off the way the platform would: by replaying the intent saved in an alarm or a
 * notification's PendingIntent, or by moving the activity controller through its lifecycle. Each
 * wait goes through await, which runs Host.settle for up to 15 seconds and fails with the list of
 * requests the stub received.
 */
package net.galnorio.janetter.android.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.MentionsFragment;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.Host;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.tweetmarker.TweetMarkerApi;
import net.galnorio.janetter.android.view.PullableListView;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Scheduled refresh with its notification and TweetMarker's last-read sync, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;
    private long alice, bob;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        stub = StubAccounts.startStub();
        alice = stub.createUser("alice", "Alice");
        bob = stub.createUser("bob", "Bob");
        StubAccounts.addAccount(app, stub, alice, "alice");
        // Pinning alice's home timeline gives MainActivity a column to show when it starts.
        PinStore.addPins(app, Arrays.asList(new Pin(HomeFragment.homeKey(alice), alice, "", 1)));
    }

    @After
    public void tearDown() {
        // Clearing the stored accounts leaves the next test with no account from this one.
        new KeyValueRepository<Account>(app, "accounts").deleteAll();
        stub.stop();
    }

    @Test
    public void scheduledRefreshNotifiesNewMentionAndTheTapOpensMentions() throws Exception {
        // Enabled and reloaded before the activity is built, so its setup schedules the refresh
        // alarm that is picked out below by its interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_schedule_refresh_enable_key), true).commit();
        AppSettings.reloadSettings(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Created once the activity is up, so this is the mention the scheduled refresh has to
        // find.
        stub.createTweet(bob, "@alice are you there?");

        // The alarm fires: the service refreshes alice's home, mentions and messages.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> a.interval == AppSettings.getRefreshInterval()).findFirst().get();
        // The alarm's saved intent is handed straight to the service, with flags 0 and start id 1.
        Robolectric.buildService(ScheduledTimelineRefreshService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        await(() -> notifications.size() > 0);
        List<Notification> shown = notifications.getAllNotifications();
        // Only the one mention exists, so exactly one notification is expected.
        assertEquals(1, shown.size());
        assertEquals("Mentions of @alice", shadowOf(shown.get(0)).getContentTitle().toString());

        // The tap brings the (singleTask) main screen back to the front with the notification's intent.
        controller.pause().stop().newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent()).restart().resume();
        // Polled, because switching to the mentions column happens only once the looper has run.
        await(() -> MentionsFragment.mentionsKey(alice).equals(controller.get().getCurrentContentsKey()));
    }

    @Test
    public void lastReadTweetIsSavedOnLeavingAndRestoredOnReturn() throws Exception {
        // Tweets are created oldest first; ids[i] holds the tweet with text "tweet i".
        long[] ids = new long[30];
        for (int i = 0; i < ids.length; i++) ids[i] = stub.createTweet(alice, "tweet " + i);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = ((PullableListView) controller.get().findViewById(R.id.list_contents)).getRefreshableView();
        // Header and footer rows are subtracted so the count reaches 30 only once every tweet is
        // in the list.
        await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == ids.length);

        // Reading down to the 11th newest tweet, then leaving: TweetMarker keeps it.
        list.setSelection(list.getHeaderViewsCount() + 10);
        // The list is newest first, so row 10 after the headers is tweet 29 - 10 = 19.
        await(() -> firstTweet(list).equals("tweet 19"));
        controller.pause();
        await(() -> stub.requests().contains("POST /v2/lastread"));
        // A one-element array lets the callback store the id, since a lambda cannot assign a local
        // variable.
        long[] read = {0};
        TweetMarkerApi.create(app, alice).requestLastRead("alice", "timeline", id -> read[0] = id);
        await(() -> read[0] != 0);
        assertEquals(ids[19], read[0]);

        // Another device of alice's reads on to the 6th; returning here moves the list there.
        TweetMarkerApi.create(app, alice).postLastReadAll(Collections.singletonList("alice"), Collections.singletonList("timeline"), ids[24]);
        // Waiting for the second POST puts the other device's marker on the stub before resume
        // reads it.
        await(() -> stub.requests().stream().filter("POST /v2/lastread"::equals).count() == 2);
        controller.resume();
        await(() -> firstTweet(list).equals("tweet 24"));

        // The other device reads a tweet this one has not fetched: its marker is not posted over on a
        // pause, and the column's reload brings the tweet and moves the list to it.
        controller.pause();
        // Waiting for this pause's own POST, the third, keeps it from landing after the newer
        // marker below.
        await(() -> count("POST /v2/lastread") == 3);
        // tweet 30 is the new marker; tweet 31 comes after it, so a reload that jumps to the
        // marker does not leave 31 at the top.
        long newer = stub.createTweet(alice, "tweet 30");
        stub.createTweet(alice, "tweet 31");
        TweetMarkerApi.create(app, alice).postLastReadAll(Collections.singletonList("alice"), Collections.singletonList("timeline"), newer);
        await(() -> count("POST /v2/lastread") == 4);
        // Snapshot of GET count before resume, so the wait below sees resume's own fetch.
        long gets = count("GET /v2/lastread");
        controller.resume();
        await(() -> count("GET /v2/lastread") > gets);
        // With a condition that never holds, settle simply runs the looper and started services
        // for 500 ms.
        Host.settle(() -> false, 500);
        controller.pause();
        Host.settle(() -> count("POST /v2/lastread") > 4, 1000);
        // Still four after a second of waiting: this pause did not post over the marker the other
        // device set.
        assertEquals(4, count("POST /v2/lastread"));
        controller.resume();
        controller.get().findViewById(R.id.main_contents_contextmenu_btn).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The reload entry is found by its text among the menu dialog's items.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(app.getString(R.string.reload)));
        await(() -> firstTweet(list).equals("tweet 30"));
    }

    private long count(String request) {
        // Counts exact matches of a "METHOD path" string among the requests the stub logged.
        return stub.requests().stream().filter(request::equals).count();
    }

    private static String firstTweet(ListView list) {
        // Child 0 is the topmost row on screen, so this reads the first visible tweet.
        TextView text = list.getChildAt(0).findViewById(R.id.tweet_text);
        return text.getText().toString().trim();
    }

    private void await(BooleanSupplier condition) {
        if (!Host.settle(condition, 15000)) fail("timed out; stand-in saw " + stub.requests());
    }
}
