/*
 * Robolectric tests of the user-list screens inside MainActivity and of ListEditActivity, run
 * against a stub Twitter server. Each test creates users on the stub, launches MainActivity as the
 * me user through StubApp and navigates by clicking views. It then waits with StubApp.waitFor
 * until both the stub server's state and the local ListRepository reflect the action. Helpers wrap
 * the recurring steps: opening a profile's lists, saving the edit form, coming back from another
 * activity by pausing and resuming the main one, and finding a row's add or remove button.
 */
package net.galnorio.janetter.android.lists;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.activity.ListEditActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.model.profile.ListRepository;
import net.galnorio.janetter.android.model.profile.UserListEntry;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.testing.StubApp;
import net.galnorio.janetter.stub.ProfileApi;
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

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    final Context context = RuntimeEnvironment.getApplication();
    TwitterStubServer stub;
    long me, carol;
    ActivityController<MainActivity> app;
    MainActivity main;

    @Before public void start() throws Exception {
        stub = StubAccounts.startStub();
        me = stub.createUser("alice", "Alice");
        carol = stub.createUser("carol", "Carol");
    }

    @After public void stop() { stub.stop(); }

    /** Opens the user's profile as a mention link does, then its lists link. */
    void openLists(String screenName) throws Exception {
        launch();
        StubApp.openProfile(main, me, screenName);
        // The lists link of the opened profile shows that profile user's lists, whether they are
        // the account's own or another user's.
        main.findViewById(R.id.profile_lists_link).performClick();
        StubApp.idle();
    }

    void launch() throws Exception {
        app = StubApp.launch(stub, me, "alice");
        main = app.get();
    }

    /**
     * Returns the same activity so that callers can chain isFinishing onto the save.
     */
    ListEditActivity save(ListEditActivity edit, String name) {
        ((TextView) edit.findViewById(R.id.list_edit_name)).setText(name);
        edit.findViewById(R.id.setting_header_right_btn).performClick();
        StubApp.idle();
        return edit;
    }

    /** Back from another activity to the main one. */
    void resumeMain() {
        // Pausing and resuming plays the part of returning from ListEditActivity, so the main
        // screen picks up the changed data.
        app.pause().resume();
        StubApp.idle();
    }

    @Test
    public void createEditDeleteList() throws Exception {
        stub.createList(me, "Old");
        openLists("alice");
        // The rows must be exactly the one pre-made list before the menu is used, so the later
        // count of two can only come from the new list.
        StubApp.waitFor("lists", () -> StubApp.rows(main).equals(Collections.singletonList("Old")));
        main.findViewById(R.id.main_contents_contextmenu_btn).performClick();
        StubApp.chooseItem("New list");
        ListEditActivity edit = save(StubApp.started(main, ListEditActivity.class), "Friends");
        StubApp.waitFor("created", edit::isFinishing);
        // Both copies are checked: the local store holds the old and the new list, and the stub
        // server has the new id under the saved name.
        List<UserListEntry> own = ListRepository.loadOwnLists(context, me);
        assertEquals(2, own.size());
        long id = own.stream().filter(l -> l.name.equals("Friends")).findFirst().get().id;
        assertEquals("Friends", ProfileApi.listName(stub, id));
        resumeMain();
        StubApp.clickRow(main, "Friends");

        main.findViewById(R.id.list_desc_edit_btn).performClick();
        edit = StubApp.started(main, ListEditActivity.class);
        // The edit form opens prefilled with the list's current name.
        assertEquals("Friends", ((TextView) edit.findViewById(R.id.list_edit_name)).getText().toString());
        StubApp.waitFor("updated", save(edit, "Close friends")::isFinishing);
        assertEquals("Close friends", ProfileApi.listName(stub, id));
        // The rename reaches the stub server and the locally stored list, and the main screen's
        // header shows it after resuming.
        assertEquals("Close friends", ListRepository.loadList(context, me, id).name);
        resumeMain();
        assertEquals("Close friends", ((TextView) main.findViewById(R.id.list_name)).getText().toString());

        main.findViewById(R.id.list_desc_delete_btn).performClick();
        StubApp.confirm();
        // Deleting goes through the confirm dialog, and the wait ends only once the list is gone
        // from both the stub server and the local store.
        StubApp.waitFor("deleted", () -> ProfileApi.listName(stub, id) == null && ListRepository.loadList(context, me, id) == null);
    }

    @Test
    public void listNameIsRequired() throws Exception {
        // The activity is built directly with the account id extra rather than through the menu,
        // and is saved with an empty name.
        ListEditActivity edit = save(Robolectric.buildActivity(ListEditActivity.class,
                new Intent().putExtra("JN_EX_L_AUTH_USER_ID", me)).setup().get(), "");
        StubApp.waitFor("error", () -> "Enter a list name.".equals(ShadowToast.getTextOfLatestToast()));
        // An empty name is rejected locally: the form stays open and no create request reaches the
        // stub server.
        assertTrue(!edit.isFinishing() && !stub.requests().contains("POST /1.1/lists/create.json"));
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        // The list belongs to carol, so the account user sees a Follow button on its description.
        long id = stub.createList(carol, "News");
        openLists("carol");
        StubApp.waitFor("lists", () -> StubApp.rows(main).contains("News"));
        StubApp.clickRow(main, "News");
        Button follow = main.findViewById(R.id.list_desc_follow_btn);
        StubApp.waitFor("description", () -> follow != null && follow.isShown());
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // Waits for the subscription on the stub server and for the button's flip to Unfollow
        // together.
        StubApp.waitFor("subscribed", () -> ProfileApi.listSubscribers(stub, id).contains(me) && follow.getText().toString().equals("Unfollow"));
        assertEquals("1", ((TextView) main.findViewById(R.id.list_subscriber_count_text)).getText().toString());
        assertTrue(ListRepository.loadList(context, me, id).following);
        main.findViewById(R.id.list_subscriber_count).performClick();
        // The subscriber list holds only the account user's screen name.
        StubApp.waitFor("subscribers", () -> StubApp.rows(main).equals(Collections.singletonList("alice")));
        main.onBackPressed();
        StubApp.idle();
        // Fetched again after going back, so the check reads whatever button the description shows
        // now.
        Button unfollow = main.findViewById(R.id.list_desc_follow_btn);
        assertEquals("Unfollow", unfollow.getText().toString());
        unfollow.performClick();
        StubApp.waitFor("unsubscribed", () -> !ProfileApi.listSubscribers(stub, id).contains(me) && unfollow.getText().toString().equals("Follow"));
        // Once unsubscribed, the local store holds no entry for the other user's list.
        assertNull(ListRepository.loadList(context, me, id));
    }

    @Test
    public void membershipsAndMembersPageThrough() throws Exception {
        long[] users = new long[25];
        // 25 users, each a member of all 25 lists owned by carol, so user0's memberships and L0's
        // members both number 25.
        for (int i = 0; i < users.length; i++) users[i] = stub.createUser("user" + i, "User " + i);
        for (int i = 0; i < 25; i++) stub.createList(carol, "L" + i, users);
        launch();
        StubApp.openProfile(main, me, "user0");
        main.findViewById(R.id.profile_listed_link).performClick();
        StubApp.waitFor("memberships", () -> StubApp.scrollToEnd(main).size() == 25);
        StubApp.clickRow(main, "L0");
        StubApp.waitFor("description", () -> main.findViewById(R.id.list_member_count) != null);
        main.findViewById(R.id.list_member_count).performClick();
        StubApp.waitFor("members", () -> StubApp.scrollToEnd(main).size() == 25);
        // Exactly two members requests for 25 members means the first page plus one more page
        // fetched while scrolling to the end.
        assertEquals(2, stub.requests().stream().filter("GET /1.1/lists/members.json"::equals).count());
    }

    @Test
    public void addAndRemoveMember() throws Exception {
        // 5000000000 is above the largest 32-bit int, 2147483647, so the id has to travel through
        // the add and remove calls as a long.
        long dave = stub.createUser(5000000000L, "dave", "Dave"); // an id past the 32-bit range
        long id = stub.createList(me, "Pals");
        // Old already contains this user and Pals is empty, which gives one row of each kind.
        stub.createList(me, "Old", dave);
        launch();
        StubApp.waitFor("own lists stored", () -> ListRepository.loadList(context, me, id) != null);
        StubApp.openProfile(main, me, "dave");
        main.findViewById(R.id.main_contents_contextmenu_btn).performClick();
        StubApp.chooseItem("Manage lists");
        StubApp.waitFor("memberships", () -> stub.requests().contains("GET /1.1/lists/memberships.json") && rowButton("Pals").getVisibility() == View.VISIBLE);
        // A list the user belongs to offers Remove, and a list without the user offers Add.
        assertEquals("Remove", rowButton("Old").getText().toString());
        assertEquals("Add", rowButton("Pals").getText().toString());
        rowButton("Pals").performClick();
        StubApp.waitFor("added", () -> ProfileApi.listMembers(stub, id).contains(dave) && rowButton("Pals").getText().toString().equals("Remove"));
        rowButton("Pals").performClick();
        // The second click on the same row undoes the first and leaves the list with no members.
        StubApp.waitFor("removed", () -> ProfileApi.listMembers(stub, id).isEmpty() && rowButton("Pals").getText().toString().equals("Add"));
    }

    /** The add / remove button of a list's row, as the adapter draws it now. */
    Button rowButton(String name) {
        ListView list = StubApp.find(main.getCurrentContents().getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row from the adapter's current data,
            // so label changes show without waiting for the ListView to redraw.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.lists_name);
            // Matching the name followed by a space and @ keeps a name from matching a longer name
            // that merely starts with it.
            if (title != null && String.valueOf(title.getText()).startsWith(name + " @")) return row.findViewById(R.id.lists_add_remove_btn);
        }
        throw new AssertionError(name + " not listed");
    }
}
