/*
 * Launches MainActivity under Robolectric against a stub Twitter server that holds one stored
 * account, and checks three pro-build behaviors. The first is a review prompt shown once its
 * stored due date has passed. The second is a quit confirmation on back press that a checkbox can
 * switch off, and the third is a banner view that stays empty. Every launch goes through launch,
 * which clears Robolectric's dialog record so that latestShown sees only that launch's dialog.
 * Preferences persist between launches within one test, and the relaunch checks depend on that.
 */
package net.galnorio.janetter.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;


import net.galnorio.janetter.android.common.AppInfo;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.BannerView;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pro build's MainActivity extras: review prompt timer, quit confirmation, no banner. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExtrasTest {

    private TwitterStubServer stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = StubAccounts.startStub();
        StubAccounts.addAccount(context, stub, 1001, "alice");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private ActivityController<MainActivity> launch() {
        // Without this reset, a dialog from an earlier launch in the same test would still count
        // as the latest and could be taken for a new one.
        ShadowDialog.reset();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private AlertDialog latestShown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was created and when the latest one has already been
        // dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void reviewPromptShowsWhenDueAndLaterPutsItOffThreeDays() {
        // A due date one second in the past makes the prompt due on this launch.
        AppPreferences.setNextReviewDate(context, System.currentTimeMillis() - 1000);
        launch();
        AlertDialog prompt = latestShown();
        assertEquals(context.getString(R.string.please_review),
                shadowOf(prompt).getMessage().toString());

        long before = System.currentTimeMillis();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the click posted to the main looper before the stored date is read back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long next = AppPreferences.getNextReviewDate(context);
        // 259200000 ms is 3 × 86,400,000, which is three days; the bounds bracket the click
        // between a clock read taken before it and one taken after it.
        assertTrue(next >= before + 259200000L && next <= System.currentTimeMillis() + 259200000L);

        launch();
        // The stored date now lies ahead, so a fresh launch shows no dialog.
        assertNull(latestShown());

        // Yes opens this build's own store page.
        AppPreferences.setNextReviewDate(context, System.currentTimeMillis() - 1000);
        MainActivity main = launch().get();
        latestShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button starts an activity whose data is the store details URI for this
        // app's package name.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeQuittingUntilToldNotTo() {
        MainActivity main = launch().get();
        main.onBackPressed();
        AlertDialog confirm = latestShown();
        assertEquals(context.getString(R.string.quit_check), shadowOf(confirm).getMessage().toString());
        // Back only opens the dialog; the activity keeps running until the user confirms.
        assertFalse(main.isFinishing());

        ((CheckBox) confirm.findViewById(R.id.check_dont_ask)).setChecked(true);
        // Checking the box writes the quit-check preference as false at once, before any button is
        // pressed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_check_quit_app_key), true));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        MainActivity again = launch().get();
        again.onBackPressed();
        // A new activity instance reads the stored false value and finishes on back without any
        // dialog.
        assertNull(latestShown());
        assertTrue(again.isFinishing());
    }

    @Test
    public void proBuildNeverCreatesABanner() {
        ActivityController<MainActivity> controller = launch();
        controller.pause().resume();
        BannerView banner = controller.get().findViewById(R.id.banner);
        assertTrue(AppInfo.isPro());
        assertFalse(banner.isInitialized());
        // The banner is uninitialized and has no children in its box, so nothing was added across
        // launch, pause and resume.
        assertEquals(0, ((ViewGroup) banner.findViewById(R.id.banner_box)).getChildCount());
    }
}
