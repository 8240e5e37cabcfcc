/*
 * Tests the drawer's search panel against a stub server seeded with two users, four hashtag tweets
 * and a pinned home column. openSearchPanel launches the activity, opens the panel and waits for
 * the trends loaded in the background; the other helpers need the activity it stores, so each test
 * calls it first. trends() reads the trend names after the panel's first two entries. The tests
 * cover trend counting and caching, picking a trend area, refusing an empty query, saving a search
 * column's query and listing matched users, each checked through the current contents key.
 */
package net.galnorio.janetter.android.menu;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.ProfileFragment;
import net.galnorio.janetter.android.fragment.twitter.UserSearchFragment;
import net.galnorio.janetter.android.image.pref.AppPreferences;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.profile.SavedSearchRepository;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.stub.SearchApi;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static net.galnorio.janetter.android.menu.Drawer.context;
import static net.galnorio.janetter.android.menu.Drawer.settle;
import static net.galnorio.janetter.android.menu.Drawer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the drawer's search panel (queries, trends, trend area), the search column's saved search, user search. */
@RunWith(RobolectricTestRunner.class)
public class SearchMenuTest {
    private TwitterStubServer stub;
    private long alice, bob;
    /**
     * Set by openSearchPanel; type and chooseFromColumnMenu read it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        stub = StubAccounts.startStub();
        alice = stub.createUser(Drawer.nextUserId(), "alice", "Alice");
        bob = stub.createUser("bobby", "Bob Builder");
        // Hashtag counts: java 3 (once as #Java), kotlin 2, go 1. This gives the expected trend
        // order #java, #kotlin, #go.
        stub.createTweet(alice, "learning #java");
        stub.createTweet(bob, "#Java and #kotlin");
        stub.createTweet(bob, "more #kotlin, #java");
        stub.createTweet(alice, "off to #go");
        StubAccounts.addAccount(context(), stub, alice, "alice");
        // The pinned home column is what the screen shows until a search opens another column.
        PinStore.addPin(context(), new Pin(HomeFragment.homeKey(alice), alice, "Home", 1));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private ListView openSearchPanel() {
        activity = Drawer.launch(stub);
        Drawer.open(activity);
        activity.findViewById(R.id.navmenu_search_btn_block).performClick();
        settle();
        ListView panel = activity.findViewById(R.id.navmenu_list);
        until(() -> panel.getCount() > 2); // action buttons, trends header, trends
        return panel;
    }

    /** The trend names the panel shows, in order (after its action buttons and the trends header). */
    private static List<String> trends(ListView panel) {
        List<String> names = new ArrayList<>();
        // Starts at 2 to skip the action buttons and the trends header.
        for (int i = 2; i < panel.getCount(); i++) names.add((String) panel.getItemAtPosition(i));
        return names;
    }

    private void type(String query) {
        ((EditText) activity.findViewById(R.id.navmenu_input_search)).setText(query);
    }

    @Test
    public void panelShowsCountedTrendsCachesThemAndOpensTheirSearch() {
        ListView panel = openSearchPanel();
        assertEquals(Arrays.asList("#java", "#kotlin", "#go"), trends(panel));
        // The cached trends are stored in the trend_info_pref preferences, with one key per trend
        // name.
        assertEquals(new HashSet<>(trends(panel)), context().getSharedPreferences("trend_info_pref", 0).getAll().keySet());

        // Position 3 is the second trend, #kotlin, once the two entries before the trends are
        // counted; a trend that is not pinned opens in the stack.
        panel.performItemClick(null, 3, 0);
        settle();
        assertEquals("search.#kotlin", activity.getCurrentContentsKey());
        assertTrue(activity.findViewById(R.id.main_contents_stack).isShown());
        assertFalse(activity.isMenuOpen());
    }

    @Test
    public void trendAreaComesFromTheAvailableAreasAndReloadsTrends() {
        // Sets up the stub so the available-areas list gains a Japan entry with this id, tied to
        // bob; the trends reloaded for it are expected to be the hashtags from bob's tweets only.
        SearchApi.setTrendLocation(stub, bob, 23424856, "Japan");
        ListView panel = openSearchPanel();
        // Child 1 is the trends header, which holds the area change button.
        panel.getChildAt(1).findViewById(R.id.trend_change_btn).performClick();
        // The areas load in the background, so the wait runs until the dialog's content view is
        // the list of areas.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        ListView areas = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Worldwide", areas.getItemAtPosition(0).toString());
        assertEquals("Japan", areas.getItemAtPosition(1).toString());

        // Picks index 1, Japan; the trends reload and the chosen id is saved as a preference.
        areas.performItemClick(null, 1, 1);
        until(() -> trends(panel).size() == 2);
        assertEquals(Arrays.asList("#kotlin", "#java"), trends(panel));
        assertEquals(23424856, AppPreferences.getTrendWoeid(context()));
    }

    @Test
    public void emptyQueryIsRefusedAndProfileNeedsAScreenName() {
        openSearchPanel();
        EditText input = activity.findViewById(R.id.navmenu_input_search);
        View tweets = activity.findViewById(R.id.navmenu_search_tweet), users = activity.findViewById(R.id.navmenu_search_user),
                profile = activity.findViewById(R.id.navmenu_search_profile);
        // Enter on an empty input is consumed, but neither it nor the tweets button leaves the
        // home column or closes the drawer.
        assertTrue(input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        tweets.performClick();
        settle();
        assertTrue(activity.isMenuOpen());
        assertEquals(HomeFragment.homeKey(alice), activity.getCurrentContentsKey());
        // The search buttons stay hidden while the input is empty.
        assertFalse(tweets.isShown() || users.isShown() || profile.isShown());

        // Text with a space shows the tweet and user buttons but not the profile button; a single
        // word such as bobby shows the profile button too.
        type("bob builder");
        assertTrue(tweets.isShown() && users.isShown());
        assertFalse(profile.isShown());
        type("bobby");
        assertTrue(profile.isShown());
    }

    private void chooseFromColumnMenu(String label) {
        // Finds the label among the column menu's items and fails, naming the label, if it is
        // missing.
        activity.findViewById(R.id.main_contents_contextmenu_btn).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int index = Arrays.asList(shadowOf(menu).getItems()).indexOf(label);
        assertTrue(label, index >= 0);
        shadowOf(menu).clickOnItem(index);
    }

    @Test
    public void searchColumnSavesAndDeletesItsSearch() {
        openSearchPanel();
        type("java");
        activity.findViewById(R.id.navmenu_search_tweet).performClick();
        settle();
        assertEquals("search.java", activity.getCurrentContentsKey());

        chooseFromColumnMenu(activity.getString(R.string.add_saved_search));
        // The local save happens in the background, so the test waits for it; the refresh that
        // follows reloads from the server to show the search was saved there too.
        until(() -> SavedSearchRepository.loadSearch(context(), alice, "java") != null);
        SavedSearchRepository.refreshSearches(context(), alice); // what the stand-in holds
        assertNotNull(SavedSearchRepository.loadSearch(context(), alice, "java"));

        chooseFromColumnMenu(activity.getString(R.string.remove_saved_search));
        // Removal is checked the same way: first the local copy, then again after a reload from
        // the server.
        until(() -> SavedSearchRepository.loadSearch(context(), alice, "java") == null);
        SavedSearchRepository.refreshSearches(context(), alice);
        assertNull(SavedSearchRepository.loadSearch(context(), alice, "java"));
    }

    @Test
    public void userSearchListsMatchingUsersAndOpensTheTappedProfile() {
        openSearchPanel();
        type("build");
        activity.findViewById(R.id.navmenu_search_user).performClick();
        settle();
        assertEquals(UserSearchFragment.makeUserSearchKey("build"), activity.getCurrentContentsKey());

        // The user results live in the stack view's list.
        ListView results = activity.findViewById(R.id.main_contents_stack).findViewById(R.id.list_contents);
        until(() -> results.getCount() > 0 && results.getItemAtPosition(0) != null);
        // Only Bob Builder matches "build", so there is one row apart from the footers.
        assertEquals(1, results.getCount() - results.getFooterViewsCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        settle();
        // Tapping the result opens bob's profile, keyed by his screen name.
        assertEquals(ProfileFragment.buildProfileKey("bobby"), activity.getCurrentContentsKey());
    }
}
