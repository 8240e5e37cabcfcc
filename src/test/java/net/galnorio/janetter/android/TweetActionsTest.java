/*
 * Drives tweet actions through the real views of MainActivity against a TwitterStubServer. Results
 * are checked through toasts, alert dialog items, started intents, the server's log of POST
 * requests, and statuses read back with twitter4j as alice. Each test seeds tweets before calling
 * launch, which pins alice's home column and waits for it to fill; rows are then found by their
 * trimmed text through the home list's adapter. Menus are read and clicked through
 * ShadowAlertDialog, so menuOf resets it before each tap and choose finds an item by its label.
 * Every asynchronous step is awaited with settle, and after each test the three mute stores are
 * cleared and the server is stopped.
 */
package net.galnorio.janetter.android;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.colors.DrawableIds;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.OneTweetFragment;
import net.galnorio.janetter.android.fragment.twitter.ReplyChainFragment;
import net.galnorio.janetter.android.fragment.twitter.UserTimelineFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.model.mute.MuteAppStore;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.model.mute.MuteUserStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.Host;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.PullableListView;
import net.galnorio.janetter.android.view.TweetView;
import net.galnorio.janetter.stub.TimelineApi;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tweet actions from the action row of an expanded home timeline row, tweet detail and
 * conversation, and the in-app browser's menu items, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TweetActionsTest {
    /**
     * Robolectric's application, used for strings, preferences, the mute and pin stores and
     * account storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;
    private MainActivity main;
    /**
     * User ids from createUser: me is alice, the account the app acts as, and bob is the user she
     * follows, so his tweets reach her home column.
     */
    private long me, bob;

    /**
     * Runs before each test: alice follows bob and only alice's account is stored in the app.
     * Tests that need more accounts add them themselves.
     */
    @Before
    public void start() throws Exception {
        stub = StubAccounts.startStub();
        me = stub.createUser(3100, "alice", "Alice");
        bob = stub.createUser(3101, "bob", "Bob");
        stub.follow(me, bob);
        StubAccounts.addAccount(app, stub, me, "alice");
    }

    @After
    public void stop() {
        // Mute store types 0 to 2 are cleared so that a mute added in one test cannot hide rows in
        // another.
        for (int type = 0; type < 3; type++) MuteRepository.createStore(app, type).clearAll();
        stub.stop();
    }

    @Test
    public void retweetThenRemoveTheRetweet() throws Exception {
        long id = stub.createTweet(bob, "worth sharing");
        launch();
        menuOf("worth sharing", R.id.tweet_action_retweet);
        // The retweet button opens a menu of exactly these three items in this order; choose picks
        // by label, so only this assertion depends on the order.
        assertEquals(Arrays.asList(str(R.string.retweet), str(R.string.quote), str(R.string.official_quote)), items());
        choose(R.string.retweet);
        assertTrue(settle(() -> str(R.string.done_retweet).equals(ShadowToast.getTextOfLatestToast())));
        // Checked on the server itself by fetching the status with alice's client, not from the
        // row's state.
        assertTrue(twitter().showStatus(id).isRetweetedByMe());

        // Already retweeted: the same button now offers to remove it, which deletes the retweet.
        menuOf("worth sharing", R.id.tweet_action_retweet);
        choose(R.string.remove_retweet);
        assertTrue(settle(() -> str(R.string.done_remove_retweet).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(twitter().showStatus(id).isRetweetedByMe());
        // The row is no longer retweeted: Retweet is offered again.
        menuOf("worth sharing", R.id.tweet_action_retweet);
        // Only the first item is checked, which is enough to show that the menu was rebuilt from
        // the undone state.
        assertEquals(str(R.string.retweet), items().get(0));
    }

    @Test
    public void retweetedOnLoadOffersRemoval() throws Exception {
        long id = stub.createTweet(bob, "retweeted before");
        // The retweet is made on the server before launch, so the app learns of it only from the
        // loaded timeline.
        TimelineApi.retweet(stub, me, id);
        launch();
        // Both rows, bob's tweet and my retweet of it, offer to remove the retweet; bob's is the older.
        List<TweetView> rows = rows("retweeted before");
        assertEquals(2, rows.size());
        ShadowAlertDialog.reset();
        // rows is newest first, so index 1 is bob's original. The first click expands that row so
        // its action buttons exist; the second click opens the menu.
        rows.get(1).performClick();
        rows.get(1).findViewById(R.id.tweet_action_retweet).performClick();
        assertEquals(str(R.string.remove_retweet), items().get(0));
        choose(R.string.remove_retweet);
        assertTrue(settle(() -> str(R.string.done_remove_retweet).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(twitter().showStatus(id).isRetweetedByMe());
    }

    @Test
    public void retweetTapOnAnotherUsersColumnActsAsThePickedAccount() throws Exception {
        long carol = stub.createUser(3102, "carol", "Carol");
        StubAccounts.addAccount(app, stub, bob, "bob");
        StubAccounts.addAccount(app, stub, carol, "carol");
        long id = stub.createTweet(carol, "passed around");
        TimelineApi.retweet(stub, me, id);
        TimelineApi.retweet(stub, bob, id);
        // With the tap action set to retweet, a plain tap on a row starts the retweet flow.
        // reloadSettings makes the app read the changed preference before launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(str(R.string.pref_tweet_click_action_key), AppSettings.CLICK_RETWEET).commit();
        AppSettings.reloadSettings(app);
        launch();
        String key = UserTimelineFragment.makeUserKey(bob, "bob");
        // Opens bob's user timeline as a column, with me passed as the account.
        main.openContents(key, me, null);
        assertTrue(settle(() -> main.findContentsFragment(key) != null));
        ListView list = ((PullableListView) main.findContentsFragment(key).getView().findViewById(R.id.list_contents)).getRefreshableView();
        assertTrue(settle(() -> texts(list).contains("passed around")));
        ShadowAlertDialog.reset();
        // The row view is taken straight from the adapter and clicked, so no layout or scrolling
        // is needed.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Arrays.asList("@alice", "@carol"), items());
        // carol's pick must not take back alice's retweet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Index 1 is @carol. The test waits until a statuses/destroy request appears in the log,
        // then confirms on the server that alice's retweet is still there.
        assertTrue(settle(() -> actions().stream().anyMatch(a -> a.startsWith("POST /1.1/statuses/destroy/"))));
        assertTrue(twitter().showStatus(id).isRetweetedByMe());
    }

    @Test
    public void favoriteThenUnfavorite() {
        long id = stub.createTweet(bob, "nice one");
        launch();
        action("nice one", R.id.tweet_action_favorite);
        assertTrue(settle(() -> str(R.string.done_add_favorites).equals(ShadowToast.getTextOfLatestToast())));
        // row() rebuilds the view from the adapter on every poll, so this sees the tweet model
        // once it has been updated.
        assertTrue(settle(() -> row("nice one").getTweet().isFavorited()));
        action("nice one", R.id.tweet_action_favorite);
        assertTrue(settle(() -> str(R.string.done_remove_favorites).equals(ShadowToast.getTextOfLatestToast())));
        // actions() keeps only POST requests, so timeline GETs don't count: exactly one create
        // followed by one destroy.
        assertEquals(Arrays.asList("POST /1.1/favorites/create.json", "POST /1.1/favorites/destroy.json"), actions());
    }

    @Test
    public void longPressOnFavoriteAsksWhichAccount() {
        StubAccounts.addAccount(app, stub, bob, "bob");
        stub.createTweet(bob, "pick me");
        launch();
        // A long click instead of a click asks which account to act as. With two stored accounts,
        // both are listed.
        expand("pick me").findViewById(R.id.tweet_action_favorite).performLongClick();
        assertEquals(Arrays.asList("@alice", "@bob"), items());
        // Index 1 is @bob, so the favorite is sent as bob.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(settle(() -> str(R.string.done_add_favorites).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void failedRequestIsReported() {
        long id = stub.createTweet(bob, "liked elsewhere");
        launch();
        // The favorite is made on the server after the timeline has loaded, so the row still shows
        // the tweet as not favorited and the tap sends a create request.
        TimelineApi.favorite(stub, me, id);
        ShadowToast.reset();
        action("liked elsewhere", R.id.tweet_action_favorite);
        assertTrue(settle(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast joins the title, formatted with status code 403, a blank line, and the 403
        // message.
        assertEquals(app.getString(R.string.http_error_title, 403) + "\n\n" + str(R.string.http_error_403), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyQuoteAndOfficialQuoteOpenTheComposer() {
        long id = stub.createTweet(bob, "quotable");
        launch();
        action("quotable", R.id.tweet_action_reply);
        Intent reply = shadowOf(main).getNextStartedActivity();
        // The reply draft is the author's mention followed by a space, and the intent carries the
        // replied tweet's id.
        assertEquals("@bob ", reply.getStringExtra(PostActivity.extraEditText));
        assertEquals(id, reply.getLongExtra(PostActivity.extraReplyStatusId, -1));

        menuOf("quotable", R.id.tweet_action_retweet);
        choose(R.string.quote);
        Intent quote = shadowOf(main).getNextStartedActivity();
        // The quote draft starts with a space and then the configured quote format, filled with
        // the screen name and the tweet text.
        assertEquals(" " + String.format(AppSettings.getQuoteFormat(), "bob", "quotable"), quote.getStringExtra(PostActivity.extraEditText));
        assertEquals(me, quote.getLongExtra(PostActivity.extraAuthUserId, -1));

        menuOf("quotable", R.id.tweet_action_retweet);
        choose(R.string.official_quote);
        // The official quote puts the status link, built from screen name and id, after a leading
        // space.
        assertEquals(" https://twitter.com/bob/status/" + id, shadowOf(main).getNextStartedActivity().getStringExtra(PostActivity.extraEditText));
    }

    @Test
    public void shareSendsTheTweetAsText() {
        long id = stub.createTweet(bob, "share this");
        launch();
        action("share this", R.id.tweet_action_intent);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("share this"));
        // The shared text contains the tweet text and ends with the status link built from the
        // author's screen name and the id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://twitter.com/bob/status/" + id));
    }

    @Test
    public void ownTweetMenuDeletesIt() throws Exception {
        long id = stub.createTweet(me, "my mistake");
        launch();
        menuOf("my mistake", R.id.tweet_action_etc);
        assertTrue(items().contains(str(R.string.delete_tweet)));
        // A tweet of one's own offers delete and not mute user.
        assertFalse(items().contains(str(R.string.mute_user)));
        choose(R.string.delete_tweet);
        assertTrue(settle(() -> str(R.string.done_remove_tweet).equals(ShadowToast.getTextOfLatestToast())));
        // row() returns null once no home row shows that text.
        assertTrue(settle(() -> row("my mistake") == null));
        // A deleted id makes the server answer 404, which twitter4j raises as a TwitterException
        // carrying that status code.
        try {
            twitter().showStatus(id);
            fail("still at the stand-in");
        } catch (TwitterException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void othersTweetMenuMutesTheUserAndTheClient() {
        // The third argument is the position where conversationWalksTheReplyChain passes a
        // reply-to id; the fourth is the source HTML, whose link text is the client name checked
        // below.
        stub.createTweet(bob, "noisy", -1, "<a href=\"https://example.com/deck\" rel=\"nofollow\">Deck Client</a>");
        launch();
        menuOf("noisy", R.id.tweet_action_etc);
        assertFalse(items().contains(str(R.string.delete_tweet)));
        choose(R.string.mute_user);
        // Mute user opens a second list, and its first item is taken. The first stored key must
        // then be the screen name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("bob", MuteUserStore.getInstance(app).getItems().get(0).getKey());

        menuOf("noisy", R.id.tweet_action_etc);
        choose(R.string.mute_app);
        // Mute app asks for confirmation. The positive button stores the client name taken from
        // the source's link text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
        assertEquals("Deck Client", MuteAppStore.getInstance(app).getItems().get(0).getKey());
    }

    @Test
    public void conversationWalksTheReplyChain() {
        long first = stub.createTweet(me, "first");
        // Each reply passes the id of the tweet it answers, giving the chain third to second to
        // first.
        long second = stub.createTweet(bob, "@alice second", first);
        stub.createTweet(me, "@bob third", second);
        launch();
        menuOf("@bob third", R.id.tweet_action_etc);
        choose(R.string.expand_reply);
        assertTrue(settle(() -> main.getCurrentContents() instanceof ReplyChainFragment));
        ListView chain = main.getCurrentContents().getView().findViewById(R.id.list_contents);
        // The conversation lists the tapped tweet first and walks back to the root.
        assertTrue(settle(() -> texts(chain).equals(Arrays.asList("@bob third", "@alice second", "first"))));
    }

    @Test
    public void tweetDetailShowsTheTweetAndActsOnIt() {
        long id = stub.createTweet(bob, "in detail");
        launch();
        // Tapping the detail timestamp of the expanded row opens OneTweetFragment, keyed by
        // makeTag of the tweet id.
        expand("in detail").findViewById(R.id.tweet_created_at_detail).performClick();
        assertTrue(settle(() -> main.getCurrentContents() instanceof OneTweetFragment));
        assertEquals(OneTweetFragment.makeTag(id), main.getCurrentContentsKey());
        View detail = main.getCurrentContents().getView();
        assertTrue(settle(() -> ((TextView) detail.findViewById(R.id.tweet_text)).getText().toString().trim().equals("in detail")));
        detail.findViewById(R.id.tweet_action_block).findViewById(R.id.tweet_action_favorite).performClick();
        // The detail view's favorite mark only becomes visible once the favorite request has
        // finished.
        assertTrue(settle(() -> detail.findViewById(R.id.tweet_favorite_mark).getVisibility() == View.VISIBLE));
        // Retweeted and undone here, the retweet button is no longer active.
        ImageView retweet = detail.findViewById(R.id.tweet_action_block).findViewById(R.id.tweet_action_retweet);
        retweet.performClick();
        choose(R.string.retweet);
        assertTrue(settle(() -> str(R.string.done_retweet).equals(ShadowToast.getTextOfLatestToast())));
        retweet.performClick();
        choose(R.string.remove_retweet);
        assertTrue(settle(() -> str(R.string.done_remove_retweet).equals(ShadowToast.getTextOfLatestToast())));
        // After a retweet and its undo, the icon must again come from the stateful retweet
        // drawable, checked by the resource it was created from.
        assertEquals(DrawableIds.iconRtStateful, shadowOf(retweet.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hashtagOpensItsSearchAndQuoteBlockTheQuotedTweet() throws Exception {
        long quoted = stub.createTweet(me, "original words");
        // bob posts through twitter4j with his own token, so the tweet carries a quote attachment
        // of alice's tweet without any app action.
        String[] token = stub.issueAccessToken(bob);
        TwitterProvider.createTwitterWithToken(1, token[0], token[1])
                .updateStatus(new StatusUpdate("see #stub").attachmentUrl("https://twitter.com/alice/status/" + quoted));
        launch();
        TweetView row = expand("see #stub");
        TextView text = row.findViewById(R.id.tweet_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertTrue(settle(() -> "search.#stub".equals(main.getCurrentContentsKey())));
        // The quote block inside the row opens the quoted tweet's detail, keyed by makeTag of its
        // id.
        row.findViewById(R.id.tweet_quote_block).performClick();
        assertTrue(settle(() -> OneTweetFragment.makeTag(quoted).equals(main.getCurrentContentsKey())));
    }

    @Test
    public void browserMenuCopiesSharesAndTweetsThePage() throws Exception {
        stub.createTweet(bob, "read https://example.com/page");
        launch();
        // The row shows the link without its scheme, so the lookup uses that displayed form.
        TextView text = expand("read example.com/page").findViewById(R.id.tweet_text);
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/page"), tab.getData());
        List<Bundle> menu = tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
        // Three custom menu items, used below in order: copy, share, and tweet the page.
        assertEquals(3, menu.size());

        // The browser fills in the page's URL when it sends an item's PendingIntent.
        Intent page = new Intent().setData(Uri.parse("https://example.com/page"));
        ((PendingIntent) menu.get(0).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send(app, 0, page);
        settle(() -> true);
        // The copy item puts the page URL on the system clipboard as the first clip item.
        assertEquals("https://example.com/page", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        ((PendingIntent) menu.get(1).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send(app, 0, page);
        settle(() -> true);
        // Share is started from the application, not the activity, so it is read from the
        // application's shadow: a chooser wrapping an intent whose text is the URL.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/page", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        ((PendingIntent) menu.get(2).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send(app, 0, page);
        settle(() -> true);
        Intent post = shadowOf(app).getNextStartedActivity();
        // The third item opens PostActivity with the page URL as the draft text.
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://example.com/page", post.getStringExtra(PostActivity.extraEditText));
    }

    // ---- the app as a user reaches it ----

    private void launch() {
        // Pins alice's home column so MainActivity opens it. launch then waits for at least one
        // tweet row, so tests must create their tweets before calling it.
        PinStore.addPin(app, new Pin(HomeFragment.homeKey(me), me, "Home", 1));
        main = (MainActivity) StartLauncher.launch();
        assertTrue(settle(() -> !texts(list()).isEmpty()));
    }

    private ListView list() {
        // Depends on the home fragment being open, which launch has already waited for.
        View home = main.findContentsFragment(HomeFragment.homeKey(me)).getView();
        return ((PullableListView) home.findViewById(R.id.list_contents)).getRefreshableView();
    }

    private TweetView row(String text) {
        List<TweetView> rows = rows(text);
        // null when no row matches; ownTweetMenuDeletesIt polls for that.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The home rows showing the text, newest first, each as the list's adapter makes it. */
    private List<TweetView> rows(String text) {
        ListView list = list();
        ListAdapter adapter = list.getAdapter();
        List<TweetView> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView asks the adapter for a fresh view rather than a recycled
            // one.
            View v = adapter.getView(i, null, list);
            // The match is on the whole trimmed text, so callers must pass exactly what the row
            // displays.
            if (v instanceof TweetView && text(v).equals(text)) out.add((TweetView) v);
        }
        return out;
    }

    private Twitter twitter() {
        // A twitter4j client using alice's stored token, used to read server state back.
        return TwitterProvider.createTwitterForAccount(app, me);
    }

    /** A tap on the row shows its expand and action blocks (the list keeps the row it expanded last). */
    private TweetView expand(String text) {
        TweetView row = row(text);
        // The row is tapped only when its action buttons are missing, so an already expanded row
        // is not tapped again.
        if (row.findViewById(R.id.tweet_action_etc) == null) row.performClick();
        return row;
    }

    private void action(String text, int button) {
        expand(text).findViewById(button).performClick();
        settle(() -> true);
    }

    private void menuOf(String text, int button) {
        // The reset ensures getLatestAlertDialog cannot return a dialog left from an earlier tap,
        // so the not-null check proves this tap opened one.
        ShadowAlertDialog.reset();
        action(text, button);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private List<String> items() {
        List<String> out = new ArrayList<>();
        // The labels of the latest dialog as plain strings, in menu order.
        for (CharSequence c : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) out.add(c.toString());
        return out;
    }

    private void choose(int label) {
        // The toast is reset first, so a later wait on a toast text only matches the toast from
        // this choice.
        ShadowToast.reset();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The item is clicked at the position of its label, so tests that go by label keep working
        // if the menu order changes.
        shadowOf(menu).clickOnItem(items().indexOf(str(label)));
        settle(() -> true);
    }

    private List<String> actions() {
        List<String> out = new ArrayList<>();
        // Only POST lines are kept, in request order, so reads such as timeline loads are ignored.
        for (String r : stub.requests()) if (r.startsWith("POST ")) out.add(r);
        return out;
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tweet_text)).getText().toString().trim();
    }

    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The null check on the adapter lets callers poll before the list has one; views that are
        // not TweetView are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v instanceof TweetView) out.add(text(v));
        }
        return out;
    }

    private boolean settle(BooleanSupplier done) {
        // Polls the condition for up to 10000 ms and returns its final result, which callers
        // assert when the outcome matters.
        return Host.settle(done, 10000);
    }
}
