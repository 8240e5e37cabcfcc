/*
 * Robolectric tests that drive the profile screen of user bob, opened as the signed-in user alice,
 * against a fresh TwitterStubServer per test. Each test seeds follow relations on the stub, opens
 * the profile with openBob, then taps the follow button or an action-list item through menu.
 * StubApp.waitFor polls both the stub's stored state and the button's label, so a test passes only
 * once the request has reached the stub and its result has been bound back to the screen. stop
 * shuts the stub down after every test.
 */
package net.galnorio.janetter.android.profile;

import android.widget.Button;
import android.widget.TextView;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.testing.StubApp;
import net.galnorio.janetter.stub.ProfileApi;
import net.galnorio.janetter.stub.TwitterStubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    TwitterStubServer stub;
    /**
     * User ids the stub hands back from createUser; me is the account the app is launched as.
     */
    long me, bob;
    MainActivity main;

    /**
     * Runs before every test, so each test begins with only alice and bob and no follow edges;
     * tests add follows before openBob so the first relationship lookup sees them.
     */
    @Before public void start() throws Exception {
        stub = StubAccounts.startStub();
        me = stub.createUser("alice", "Alice");
        bob = stub.createUser("bob", "Bob");
    }

    @After public void stop() { stub.stop(); }

    /** Opens bob's profile as a mention link does and waits for the relationship to be bound. */
    void openBob() throws Exception {
        main = StubApp.launch(stub, me, "alice").get();
        StubApp.openProfile(main, me, "bob");
        // The following block is shown only after the relationship lookup has been bound, so
        // checks of the button right after this read the stub's real state.
        StubApp.waitFor("relationship", () -> main.findViewById(R.id.profile_target_following_block).isShown());
    }

    /** The follow button on screen now (the profile's views may be rebound while requests run). */
    Button button() {
        return main.findViewById(R.id.profile_follow_btn);
    }

    @Test
    public void followThenUnfollow() throws Exception {
        openBob();
        assertEquals("Follow", button().getText().toString());
        button().performClick();
        // Both halves are needed: the stub proves the request went out, and the label proves the
        // response reached the view.
        StubApp.waitFor("follow", () -> stub.isFollowing(me, bob) && button().getText().toString().equals("Unfollow"));
        button().performClick();
        // Unfollow goes through a confirmation that follow does not, so it is accepted before
        // waiting.
        StubApp.confirm();
        StubApp.waitFor("unfollow", () -> !stub.isFollowing(me, bob) && button().getText().toString().equals("Follow"));
    }

    @Test
    public void relationshipStateDrivesButtonFollowsMeAndRetweetsItem() throws Exception {
        // Mutual follow, so the screen has both the Unfollow state and the "Follows @alice" line
        // to show.
        stub.follow(me, bob);
        stub.follow(bob, me);
        openBob();
        StubApp.waitFor("following", () -> button().getText().toString().equals("Unfollow"));
        assertEquals("Follows @alice", ((TextView) main.findViewById(R.id.profile_target_following_me)).getText().toString());
        assertTrue(main.findViewById(R.id.profile_target_following_smile).isShown());
        menu("Hide retweets");
        // Hiding retweets changes nothing checked on screen, so the result is read from the stub
        // through ProfileApi.
        StubApp.waitFor("retweets off", () -> !ProfileApi.wantsRetweets(stub, me, bob));
    }

    @Test
    public void blockThenUnblock() throws Exception {
        stub.follow(me, bob);
        openBob();
        menu("Block");
        StubApp.confirm();
        // Blocking also drops alice's follow of bob, set up above, so the button returns to Follow
        // and the stub no longer has the follow.
        StubApp.waitFor("block", () -> ProfileApi.isBlocking(stub, me, bob) && button().getText().toString().equals("Follow"));
        assertFalse(stub.isFollowing(me, bob));
        menu("Unblock");
        StubApp.waitFor("unblock", () -> !ProfileApi.isBlocking(stub, me, bob));
    }

    @Test
    public void reportSpam() throws Exception {
        openBob();
        menu("Report spam");
        StubApp.confirm();
        // Passes only when the report_spam request was made and the stub counts bob as blocked
        // afterwards.
        StubApp.waitFor("report", () -> stub.requests().contains("POST /1.1/users/report_spam.json") && ProfileApi.isBlocking(stub, me, bob));
    }

    @Test
    public void friendsAndFollowersLists() throws Exception {
        long carol = stub.createUser("carol", "Carol"), dave = stub.createUser("dave", "Dave"), erin = stub.createUser("erin", "Erin");
        stub.follow(bob, carol);
        stub.follow(bob, dave);
        stub.follow(carol, bob);
        stub.follow(erin, bob);
        openBob();
        main.findViewById(R.id.profile_friends_link).performClick();
        // carol was followed before dave, yet dave comes first: the list puts the later follow on
        // top; the followers list below does the same with erin and carol.
        StubApp.waitFor("friends", () -> StubApp.rows(main).equals(Arrays.asList("dave", "carol")));
        main.onBackPressed();
        // Going back and idling lets the profile return before its followers link is looked up.
        StubApp.idle();
        main.findViewById(R.id.profile_followers_link).performClick();
        StubApp.waitFor("followers", () -> StubApp.rows(main).equals(Arrays.asList("erin", "carol")));
    }

    /** Picks an item of the profile's action list, opened from the header's menu button. */
    void menu(String item) {
        // Idling lets the action list's dialog appear before StubApp.chooseItem looks for the item
        // by its text.
        main.findViewById(R.id.main_contents_contextmenu_btn).performClick();
        StubApp.idle();
        StubApp.chooseItem(item);
    }
}
