/*
 * Tests muting by user, word and client, through the mute screens and through MessageFilter.
 * Robolectric does not start the activities a screen asks for, so next() builds each requested
 * activity, and save() taps Save and passes the detail screen's result back to the list screen,
 * which refreshes the list. The filter checks build tweets from API JSON with twitter4j and
 * compare the texts that get through. clearStores runs before and after every test because the
 * mute and account stores are shared across the whole process.
 */
package net.galnorio.janetter.android.mute;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.MuteDetailActivity;
import net.galnorio.janetter.android.activity.MuteSettingActivity;
import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.j.MessageFilter;
import net.galnorio.janetter.android.model.Account;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.model.profile.Tweet;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.TwitterObjectFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MuteTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;

    /**
     * JUnit makes a new instance for each test, so stub is null before every test and is stopped
     * afterwards only if the test started one.
     */
    @Before
    @After
    public void clearStores() {
        // The stores and their tables are process singletons: leave no mutes or accounts behind.
        for (int type = 0; type < 3; type++) MuteRepository.createStore(app, type).clearAll();
        // Accounts are cleared as well, so the account added by the first test does not carry over
        // into the others.
        new KeyValueRepository<Account>(app, "accounts").deleteAll();
        if (stub != null) stub.stop();
    }

    @Test
    public void wordMuteAddedFromDrawerSettingsDropsMatchingTweetOnRefresh() throws Exception {
        stub = StubAccounts.startStub();
        // This test uses the fixed id 1; the stores are emptied between tests, so no earlier
        // account remains.
        StubAccounts.addAccount(app, stub, 1L, "alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navmenu_setting_btn_block).performClick();
        idle();
        main.findViewById(R.id.navmenu_setting_mute).performClick();
        // The mute row asks for MuteSettingActivity, and next builds it from that intent.
        MuteSettingActivity settings = (MuteSettingActivity) next(main);

        // The settings header's right button opens the detail screen in add mode.
        settings.findViewById(R.id.setting_header_right_btn).performClick();
        MuteDetailActivity detail = (MuteDetailActivity) next(settings);
        ((EditText) detail.findViewById(R.id.mute_detail_keyword)).setText("Spoiler");
        save(settings, detail);

        assertEquals(Arrays.asList("Spoiler"), rows(settings, 1));
        assertEquals(Arrays.asList("Spoiler"), new KeyValueRepository<MuteItem>(app, "mute_word").getKeys());
        // The match ignores case: "Spoiler" drops "big SPOILER ahead", leaving only "weather is
        // fine".
        assertEquals(Arrays.asList("weather is fine"),
                texts(new MessageFilter(app).filterStatuses(tweets("bob", "web", "big SPOILER ahead", "weather is fine"))));
    }

    @Test
    public void eachTabListsItsEntriesAndDetailRenamesAndRemoves() {
        MuteRepository.forType(app, MuteRepository.TYPE_USER).add(new MuteItem("carol"));
        MuteRepository.forType(app, MuteRepository.TYPE_WORD).add(new MuteItem("foo"));
        MuteRepository.forType(app, MuteRepository.TYPE_APP).add(new MuteItem("Bot Client"));
        MuteSettingActivity settings = Robolectric.buildActivity(MuteSettingActivity.class).setup().get();
        // Tab 0 lists users shown with an @ prefix, tab 1 words and tab 2 client names.
        assertEquals(Arrays.asList("@carol"), rows(settings, 0));
        assertEquals(Arrays.asList("foo"), rows(settings, 1));
        assertEquals(Arrays.asList("Bot Client"), rows(settings, 2));

        ListView words = list(settings, 1);
        // Tapping a row opens the detail screen for that entry rather than for a new one.
        shadowOf(words).performItemClick(0);
        MuteDetailActivity detail = (MuteDetailActivity) next(settings);
        ((EditText) detail.findViewById(R.id.mute_detail_keyword)).setText("bar");
        save(settings, detail);
        assertEquals(Arrays.asList("bar"), rows(settings, 1));
        // The rename replaces the stored key instead of adding a second one.
        assertEquals(Arrays.asList("bar"), new KeyValueRepository<MuteItem>(app, "mute_word").getKeys());

        shadowOf(words).performItemClick(0);
        detail = (MuteDetailActivity) next(settings);
        detail.findViewById(R.id.mute_detail_remove_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Nothing is saved here, so the detail screen's result is handed back by hand; it
        // refreshes the word list, which is then empty.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), shadowOf(detail).getResultCode(), null);
        assertEquals(new ArrayList<String>(), rows(settings, 1));
    }

    @Test
    public void regexWordsClientsAndUserExpiryDecideWhatIsDropped() throws Exception {
        MuteDetailActivity detail = addDetail(MuteRepository.TYPE_WORD);
        EditText keyword = detail.findViewById(R.id.mute_detail_keyword);
        ((CheckBox) detail.findViewById(R.id.mute_detail_regexp_checkbox)).setChecked(true);
        // "(cat" has an unclosed group, so saving shows an error toast and the detail screen stays
        // open.
        keyword.setText("(cat");
        detail.findViewById(R.id.setting_header_right_btn).performClick();
        // Polls for up to about two seconds (100 × 20 ms), running the main looper each time,
        // because the toast is posted from another thread.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20); // the toast is posted from another thread
            idle();
        }
        assertFalse(detail.isFinishing());
        assertEquals(app.getString(R.string.error_invalid_regexp_pattern), ShadowToast.getTextOfLatestToast());
        // A valid pattern finishes the screen at once.
        keyword.setText("^rt.*cat");
        detail.findViewById(R.id.setting_header_right_btn).performClick();
        assertTrue(detail.isFinishing());

        detail = addDetail(MuteRepository.TYPE_USER);
        ((EditText) detail.findViewById(R.id.mute_detail_keyword)).setText("@bob");
        detail.findViewById(R.id.mute_detail_expire_block).performClick();
        // Item 1 of the expiry list is the one-hour choice, as the label check shows.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("1 hour", ((TextView) detail.findViewById(R.id.mute_detail_expire_label)).getText().toString());
        detail.findViewById(R.id.setting_header_right_btn).performClick();
        MuteItem expired = new MuteItem("eve");
        // Expired one second ago, so the filter should let eve's tweet through and purge this
        // entry.
        expired.expireAt = System.currentTimeMillis() - 1000;
        MuteRepository.forType(app, MuteRepository.TYPE_USER).add(expired);
        MuteRepository.forType(app, MuteRepository.TYPE_APP).add(new MuteItem("Bot Client"));

        List<Tweet> in = tweets("amy", "web", "RT big cat", "a cat, not rt");
        in.addAll(tweets("amy", "Bot Client", "from the bot"));
        in.addAll(tweets("amy", "Bot Client Pro", "from the pro bot"));
        in.addAll(tweets("bob", "web", "hi from bob"));
        in.addAll(tweets("eve", "web", "hi from eve"));
        // Traced: "RT big cat" matches ^rt.*cat regardless of case and is dropped, while "a cat,
        // not rt" is kept; the client "Bot Client" is dropped but "Bot Client Pro" is kept; bob is
        // dropped; eve's mute has lapsed, so she is kept.
        assertEquals(Arrays.asList("a cat, not rt", "from the pro bot", "hi from eve"), texts(new MessageFilter(app).filterStatuses(in)));
        // The lapsed user mute is purged from the store; the hour-long one stays.
        assertEquals(Arrays.asList("bob"), new KeyValueRepository<MuteItem>(app, "mute_user").getKeys());
    }

    private MuteDetailActivity addDetail(int type) {
        // These extras open the detail screen in add mode for the given mute type, without going
        // through the list screen.
        Intent intent = new Intent(app, MuteDetailActivity.class).putExtra("JN_EX_B_IS_ADD_MUTE", true).putExtra("JN_EX_I_MUTE_TYPE", type);
        return Robolectric.buildActivity(MuteDetailActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one asked for, as the host would. */
    private static Activity next(Activity from) {
        // Peek leaves the intent queued, so save() can later take it with getNextStartedActivity
        // and use it for receiveResult.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps Save and hands the detail screen's result back to the list screen. */
    private static void save(Activity settings, Activity detail) {
        // Save must finish the detail screen; its result code is then given to the list screen as
        // the result of the intent it started.
        detail.findViewById(R.id.setting_header_right_btn).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), shadowOf(detail).getResultCode(), null);
    }

    private static ListView list(FragmentActivity settings, int tab) {
        // FragmentPagerAdapter tags each page as "android:switcher:" + pager id + ":" + position,
        // which is how the tab's fragment is found.
        return settings.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mute_setting_pager + ":" + tab)
                .getView().findViewById(R.id.mute_list_contents);
    }

    private static List<String> rows(FragmentActivity settings, int tab) {
        ListView list = list(settings, tab);
        List<String> rows = new ArrayList<>();
        // Builds each row from the adapter with no recycled view and reads text1, so rows that are
        // off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** Tweets as the timeline fetch maps them from the API's JSON. */
    static List<Tweet> tweets(String screenName, String source, String... texts) throws Exception {
        List<Tweet> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            // Ids run from 100 upward, every tweet uses user id 2, and the source is wrapped in an
            // anchor as the API sends it; the texts are put into the JSON without escaping, so
            // they must not contain quotes or backslashes.
            list.add(new Tweet(TwitterObjectFactory.createStatus("{\"id\":" + (100 + i) + ",\"text\":\"" + texts[i]
                    + "\",\"created_at\":\"Wed Dec 16 22:02:41 +0000 2026\",\"source\":\"<a href=\\\"https://example.org\\\">" + source
                    + "</a>\",\"user\":{\"id\":2,\"screen_name\":\"" + screenName + "\",\"name\":\"N\",\"profile_image_url\":\"http://127.0.0.1/p_normal.png\"}}")));
        }
        return list;
    }

    /**
     * The texts are listed in input order, so the assertions also check that the filter keeps the
     * order.
     */
    static List<String> texts(List<Tweet> tweets) {
        List<String> texts = new ArrayList<>();
        for (Tweet t : tweets) texts.add(t.getText());
        return texts;
    }
}
