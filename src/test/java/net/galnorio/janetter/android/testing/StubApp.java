package net.galnorio.janetter.android.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.adapter.SectionedUserListAdapter;
import net.galnorio.janetter.android.fragment.ContentsFragment;
import net.galnorio.janetter.android.fragment.twitter.ProfileFragment;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test driver: the app started with a stand-in account, waits on its background work, and its dialogs. */
public final class StubApp {
    private StubApp() {}

    /** Stores an account for the stand-in's user and starts MainActivity as the launcher does. */
    public static ActivityController<MainActivity> launch(TwitterStubServer stub, long userId, String screenName)
            throws InterruptedException {
        StubAccounts.addAccount(RuntimeEnvironment.getApplication(), stub, userId, screenName);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // onCreate's account sync stores the profile image that onStart reads: under Robolectric a
        // half-written file throws (Android decodes it to null), so the start waits for it
        File image = main.get().getFileStreamPath(userId + ".png");
        for (int i = 0; i < 400 && !complete(image); i++) Thread.sleep(10);
        main.start().postCreate(null).resume().visible();
        idle();
        return main;
    }

    private static boolean complete(File png) {
        try {
            return ImageIO.read(png) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens a profile through MainActivity as a mention link does; waits until the user is shown. */
    public static void openProfile(MainActivity main, long accountId, String screenName) throws InterruptedException {
        main.openContentsWithoutBundle(ProfileFragment.buildProfileKey(screenName), accountId);
        waitFor("profile of " + screenName, () -> {
            TextView count = main.findViewById(R.id.profile_tweets_count_text);
            return count != null && count.getText().length() > 0;
        });
    }

    /** Starts the activity the running one asked for, as the host would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper until the condition holds (background calls reach the stand-in for real). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Taps the item with this label in the action list on screen. */
    public static void chooseItem(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        int index = Arrays.asList(items).indexOf(label);
        assertTrue(label + " not in " + Arrays.toString(items), index >= 0);
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    /** The items of the list on the page on top (users as screen names, lists as names). */
    public static List<String> rows(MainActivity main) {
        List<String> out = new ArrayList<>(names(main));
        out.removeIf(name -> name == null);
        return out;
    }

    /** Scrolls the list on top to its end, as the user does to page on; returns its rows. */
    public static List<String> scrollToEnd(MainActivity main) {
        ContentsFragment page = main.getCurrentContents();
        ListView list = page == null ? null : find(page.getView(), ListView.class);
        if (list != null) list.setSelection(list.getCount() - 1);
        idle();
        return rows(main);
    }

    /** Taps the row that shows this user or list. */
    public static void clickRow(MainActivity main, String name) {
        ListView list = find(main.getCurrentContents().getView(), ListView.class);
        int position = names(main).indexOf(name);
        assertTrue(name + " not in " + rows(main), position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Row by row, aligned with the list's positions; null for rows that are neither. */
    private static List<String> names(MainActivity main) {
        List<String> out = new ArrayList<>();
        ContentsFragment page = main.getCurrentContents();
        ListView list = page == null ? null : find(page.getView(), ListView.class);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter instanceof SectionedUserListAdapter ? ((SectionedUserListAdapter) adapter).getUser(i) : adapter.getItem(i);
            out.add(item instanceof UserProfile ? ((UserProfile) item).getScreenName()
                    : item instanceof UserListEntry ? ((UserListEntry) item).name : null);
        }
        return out;
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps OK on the confirmation on screen. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
