package net.galnorio.janetter.android;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.fragment.k.OnUserSelectedListener;
import net.galnorio.janetter.android.fragment.k.UserIdListFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageListFragment;
import net.galnorio.janetter.android.fragment.twitter.MessageThreadFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.TimelineInfoStore;
import net.galnorio.janetter.android.model.profile.UserProfile;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.Host;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.PullableListView;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direct messages between two signed-in accounts that follow each other, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private TwitterStubServer stub;
    private MainActivity main;
    private long alice, bob;

    @Test
    public void sendShowsInBothConversationsThenReadAndDelete() throws Exception {
        // New message: the post button of alice's column -> "from followers" -> the picker -> bob.
        main.findViewById(R.id.main_contents_post_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle(() -> true);
        pick((UserIdListFragment) main.getSupportFragmentManager().findFragmentByTag("dialog"), bob);
        assertTrue(settle(() -> main.getCurrentContents() instanceof MessageThreadFragment));
        MessageThreadFragment thread = (MessageThreadFragment) main.getCurrentContents();
        assertEquals(MessageThreadFragment.buildThreadKey(bob, alice), main.getCurrentContentsKey());
        assertEquals("Bob", ((TextView) thread.getView().findViewById(R.id.contents_header_title)).getText().toString());
        assertFalse(main.findViewById(R.id.main_contents_contextmenu_btn).isShown());

        // An empty message cannot be sent: the send button is enabled only while the text counts.
        View send = thread.getView().findViewById(R.id.message_send_btn);
        EditText input = thread.getView().findViewById(R.id.message_input_text);
        assertFalse(send.isEnabled());
        input.setText("hello bob");
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(settle(() -> input.length() == 0));
        assertFalse(send.isEnabled());

        // The thread's reload button refreshes the conversations and then the thread.
        main.findViewById(R.id.main_contents_post_btn).performClick();
        ListView threadList = thread.getView().findViewById(R.id.message_list);
        assertTrue(settle(() -> shows(threadList, "hello bob")));
        main.onBackPressed();
        assertTrue(settle(() -> shows(conversations(alice), "Bob")));

        // Bob reloads his column: alice's conversation is there, unread until he opens it.
        ((ViewPager) main.findViewById(R.id.main_contents_pager)).setCurrentItem(1);
        settle(() -> true);
        main.findViewById(R.id.main_contents_contextmenu_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(settle(() -> shows(conversations(bob), "hello bob")));
        String bobKey = MessageListFragment.buildListKey(bob);
        assertEquals(1, TimelineInfoStore.getCount(bobKey));
        ListView bobList = conversations(bob);
        shadowOf(bobList).performItemClick(bobList.getHeaderViewsCount());
        assertEquals(0, TimelineInfoStore.getCount(bobKey));
        assertTrue(settle(() -> MessageThreadFragment.buildThreadKey(alice, bob).equals(main.getCurrentContentsKey())));
        ListView bobThread = main.getCurrentContents().getView().findViewById(R.id.message_list);
        assertTrue(settle(() -> shows(bobThread, "hello bob")));

        // Bob deletes it: gone from his thread and from his side of the stand-in, kept on alice's.
        deleteFirstMessage(bobThread);
        assertTrue(settle(() -> bobThread.getAdapter().getCount() == 0));
        assertEquals(0, twitter(bob).getDirectMessages(50).size());
        assertEquals(1, twitter(alice).getDirectMessages(50).size());
    }

    @After
    public void tearDown() {
        if (stub != null) stub.stop();
    }

    /**
     * alice and bob follow each other, both are signed in, and each has the messages column pinned as
     * sign-in pins it; then the app is launched. Ids of their own: the app keeps its stores per user id.
     */
    @Before
    public void start() throws Exception {
        stub = StubAccounts.startStub();
        alice = stub.createUser(3000, "alice", "Alice");
        bob = stub.createUser(3001, "bob", "Bob");
        stub.follow(alice, bob);
        stub.follow(bob, alice);
        int order = 0;
        for (long id : new long[] {alice, bob}) {
            StubAccounts.addAccount(RuntimeEnvironment.getApplication(), stub, id, id == alice ? "alice" : "bob");
            PinStore.addPin(RuntimeEnvironment.getApplication(), new Pin(MessageListFragment.buildListKey(id), id, "Messages", ++order));
        }
        main = (MainActivity) StartLauncher.launch();
        Host.settle(() -> false, 1000);
    }

    private ListView conversations(long account) {
        Fragment list = main.findContentsFragment(MessageListFragment.buildListKey(account));
        return ((PullableListView) list.getView().findViewById(R.id.list_contents)).getRefreshableView();
    }

    /** Long press on the message text opens its menu (share, copy, delete); delete. */
    private void deleteFirstMessage(ListView thread) {
        ViewGroup row = (ViewGroup) thread.getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete), shadowOf(menu).getItems()[2]);
        shadowOf(menu).clickOnItem(2);
    }

    /**
     * What a tap on the user's row of the follower picker does. Its rows come from followers/ids and
     * users/lookup, which this stand-in does not answer yet, so the row's profile is handed to the
     * picker's listener here.
     */
    private void pick(UserIdListFragment picker, long userId) throws Exception {
        Field listener = UserIdListFragment.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnUserSelectedListener) listener.get(picker)).onUserSelected(new UserProfile(twitter(alice).showUser(userId)));
    }

    private Twitter twitter(long account) {
        return TwitterProvider.createTwitterForAccount(RuntimeEnvironment.getApplication(), account);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.isShown();
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean settle(BooleanSupplier done) {
        return Host.settle(done, 10000);
    }
}
