package net.galnorio.janetter.android.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer test helpers: launch MainActivity, open the drawer, run the main looper while background work ends. */
final class Drawer {
    private Drawer() {}

    private static long userIds = 3000;

    /**
     * A user id no earlier test used: work an earlier test left running in the background (start-up sync,
     * profile images) and the process-wide timeline states are keyed by user id.
     */
    static long nextUserId() {
        return userIds += 10;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The stand-in answers nothing until the screen is up: the start-up sync rewrites files/<id>.png in the
     * background, and Robolectric's BitmapFactory throws on a half-written file where Android's gives null.
     */
    static MainActivity launch(TwitterStubServer stub) {
        MainActivity activity;
        synchronized (stub) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        settle();
        return activity;
    }

    static void open(MainActivity activity) {
        activity.findViewById(R.id.main_contents_menu_btn).performClick();
        settle();
        assertTrue(activity.isMenuOpen());
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets slides, posted work and the start-up sync finish. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static List<String> pinKeys() {
        List<String> keys = new ArrayList<>();
        for (Pin pin : PinStore.getAllPins(context())) keys.add(pin.key);
        return keys;
    }
}
