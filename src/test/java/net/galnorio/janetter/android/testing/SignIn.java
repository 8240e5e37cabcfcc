package net.galnorio.janetter.android.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.WelcomeActivity;
import net.galnorio.janetter.android.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the sign-in flow against the stand-in: the host's part (launcher, started
 * activities, the callback VIEW intent to the singleTask activity) and the browser's part (the
 * authorize URL followed on the stand-in, the redirect read, not followed).
 */
public final class SignIn {
    private SignIn() {}

    /** Runs the main looper until done holds; background work runs on real threads meanwhile. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher intent to MainActivity; with no account it starts WelcomeActivity. */
    public static ActivityController<MainActivity> launchMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.galnorio.janetter.android.pro", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * The welcome screen MainActivity sends to (it asks twice, from onCreate and from onNewIntent of
     * the launcher intent): created once, the second intent reaches it as a singleTask would.
     */
    public static ActivityController<WelcomeActivity> welcome(ActivityController<MainActivity> main) {
        ActivityController<WelcomeActivity> welcome = null;
        Intent next;
        while ((next = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (welcome == null) welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
            else welcome.newIntent(next);
        }
        if (welcome == null) throw new AssertionError("no welcome screen started");
        return welcome;
    }

    /** The intent of the activity the given one started next (none: fails). */
    public static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started by " + from);
        return next;
    }

    /** Welcome screen: the start button, then OK on the confirm dialog (the request token step runs). */
    public static void start(WelcomeActivity welcome) {
        welcome.findViewById(R.id.welcome_resist_start).performClick();
        clickLatest(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Waits for the authorize URL the activity opens with ACTION_VIEW, follows it on the stand-in,
     * hands the callback to the activity (onNewIntent), and answers the follow offer.
     */
    public static void authorize(ActivityController<? extends Activity> auth, boolean follow) throws IOException {
        Intent[] view = new Intent[1];
        await(() -> (view[0] = shadowOf(auth.get()).getNextStartedActivity()) != null);
        if (!Intent.ACTION_VIEW.equals(view[0].getAction())) throw new AssertionError("not a VIEW intent: " + view[0]);
        HttpURLConnection con = (HttpURLConnection) new URL(view[0].getDataString()).openConnection();
        con.setInstanceFollowRedirects(false);
        String callback = con.getHeaderField("Location");
        if (callback == null) throw new AssertionError("authorize gave " + con.getResponseCode());
        con.disconnect();
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Android hands the callback to the activity whose intent filter takes it
        ResolveInfo to = auth.get().getPackageManager().resolveActivity(back, 0);
        if (to == null || !to.activityInfo.name.equals(auth.get().getClass().getName())) {
            throw new AssertionError("no intent filter of " + auth.get() + " takes " + callback);
        }
        auth.newIntent(back);
        await(() -> latest() != null && !(latest() instanceof ProgressDialog) && latest().isShowing());
        clickLatest(follow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    /** J1 from the launcher: returns MainActivity once the welcome screen has handed the new account to it. */
    public static ActivityController<MainActivity> signInFromLauncher() throws IOException {
        ActivityController<MainActivity> main = launchMain();
        ActivityController<WelcomeActivity> welcome = welcome(main);
        start(welcome.get());
        authorize(welcome, true);
        main.newIntent(nextStarted(welcome.get()));
        return main;
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static void clickLatest(int button) {
        ((AlertDialog) latest()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
