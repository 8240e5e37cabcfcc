/*
 * Tests the settings screen, JnPreferenceActivity, and how MainActivity picks up its changes.
 * openFromHardMenu signs in an account on the stub, opens settings through the main screen's menu
 * item and stops the main activity; returnToMain restarts it, and the checks that follow read the
 * changed values through AppSettings and LayoutIds. Rows are tapped by preference key through
 * click, and pick chooses an entry in the dialog that appears; both idle the main looper after
 * each tap. The third test also checks the refresh alarm's interval and cancellation, and the two
 * cache-clearing rows.
 */
package net.galnorio.janetter.android.settings;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.JnPreferenceActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.colors.LayoutIds;
import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.service.TweetCacheCleanService;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.TweetView;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;
    /**
     * Kept so returnToMain can restart the same main activity after settings.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // The accounts table is a process singleton: leave no account behind.
        new KeyValueRepository<Account>(app, "accounts").deleteAll();
        if (stub != null) stub.stop();
    }

    @Test
    public void settingsFromHardMenuAreReadBackThroughAppSettingsOnReturn() throws Exception {
        JnPreferenceActivity prefs = openFromHardMenu();
        assertEquals("2.0.2 Pro (202)", prefs.findPreference(prefs.getString(R.string.pref_version_info_key)).getSummary());
        assertEquals(50, AppSettings.getDefaultPagingCount());
        // Entry 3 of the paging count list, read back below as 200 where the default is 50.
        pick(prefs, R.string.pref_paging_count_key, 3);
        // Entry 1 of the tweet click action list makes a tap on a tweet reply.
        pick(prefs, R.string.pref_tweet_click_action_key, 1);
        returnToMain();
        assertEquals(200, AppSettings.getDefaultPagingCount());
        assertTrue(AppSettings.isTweetClickReply());
    }

    @Test
    public void darkThemeChosenInSettingsSwitchesRowsAndHeaderOnReturn() throws Exception {
        JnPreferenceActivity prefs = openFromHardMenu();
        assertEquals(R.layout.tweet_row_light, LayoutIds.tweetRow);
        pick(prefs, R.string.pref_theme_key, 1);
        returnToMain();
        assertEquals(R.layout.tweet_row_dark, LayoutIds.tweetRow);
        // A fresh TweetView is built after the return so it takes the text colour of the dark
        // theme.
        TextView text = new TweetView(main.get()).findViewById(R.id.tweet_text);
        assertEquals(app.getColor(R.color.theme_black_text), text.getCurrentTextColor());
        assertEquals(R.drawable.black_navi_bg_01,
                shadowOf(main.get().findViewById(R.id.main_contents_header_area).getBackground()).getCreatedFromResId());
    }

    @Test
    public void refreshScheduleAndCacheClearing() throws Exception {
        File image = new File(AppSettings.getImageCacheDirectory(), "a/b.png");
        assertTrue(image.getParentFile().mkdirs() && image.createNewFile());
        // Built directly, with no account or main activity, since these rows need neither.
        JnPreferenceActivity prefs = Robolectric.buildActivity(JnPreferenceActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

        click(prefs, R.string.pref_schedule_refresh_enable_key);
        // Enabling schedules an alarm with a 300000 ms interval. getNextScheduledAlarm takes it
        // off Robolectric's list, so peek is used from here on.
        assertEquals(300000L, alarms.getNextScheduledAlarm().interval);
        click(prefs, R.string.pref_schedule_refresh_detail_key);
        // The detail row opens a dialog with its own preference list, and the interval row is
        // found in that list by key.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), prefs.getString(R.string.pref_schedule_refresh_interval_key));
        pickInDialog(2);
        // Entry 2 of the interval list gives 900000 ms.
        assertEquals(900000L, alarms.peekNextScheduledAlarm().interval);
        click(prefs, R.string.pref_schedule_refresh_enable_key);
        // Disabling the schedule leaves no alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        click(prefs, R.string.pref_image_cache_delete_key);
        // Deletion completes off the main thread, so the directory is polled for up to 100 × 50 ms
        // = 5 s.
        for (int i = 0; i < 100 && new File(AppSettings.getImageCacheDirectory()).exists(); i++) Thread.sleep(50);
        assertFalse(new File(AppSettings.getImageCacheDirectory()).exists());
        click(prefs, R.string.pref_tweet_cache_delete_key);
        assertEquals(TweetCacheCleanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private JnPreferenceActivity openFromHardMenu() throws Exception {
        stub = StubAccounts.startStub();
        StubAccounts.addAccount(app, stub, 1L, "alice");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.hardmenu_settings));
        // The settings intent is taken from what main started, then main is paused and stopped as
        // it would be under the new screen.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(JnPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(JnPreferenceActivity.class, intent).setup().get();
    }

    private void returnToMain() {
        // Restart and resume let MainActivity read the changed settings back.
        main.restart().resume();
    }

    /** Taps the preference's row in the settings list. */
    private static void click(PreferenceActivity prefs, int keyId) {
        click(prefs.getListView(), prefs.getString(keyId));
    }

    /**
     * Rows are matched by preference key, not by position; a key with no row fails the test.
     */
    private static void click(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                // Idling runs the click handler and shows any dialog before the caller looks for
                // it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps a list preference's row, then the entry at index in its dialog. */
    private static void pick(PreferenceActivity prefs, int keyId, int index) {
        click(prefs, keyId);
        pickInDialog(index);
    }

    private static void pickInDialog(int index) {
        // The latest dialog is taken to be the list dialog the tapped row opened.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
