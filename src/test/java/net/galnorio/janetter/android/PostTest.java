/*
 * Robolectric tests that drive the composer (PostActivity) end to end against a local Twitter stub
 * server. Each test opens the composer, either from the main activity's post button or from an
 * intent, edits its text, taps the header's tweet button, and reads back what arrived through a
 * twitter4j client for the signed-in account. Activities that the app starts are not run by
 * themselves: StartLauncher.followStarted builds them, and answers from the image picker and the
 * draft list are handed back with receiveResult. Background sends finish on their own schedule, so
 * asserts go through Host.settle, which is given a condition and a limit and returns whether the
 * condition held.
 */
package net.galnorio.janetter.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.activity.DraftListActivity;
import net.galnorio.janetter.android.activity.ImagePreviewActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.fragment.twitter.OneTweetFragment;
import net.galnorio.janetter.android.fragment.twitter.SearchFragment;
import net.galnorio.janetter.android.image.pref.DraftStore;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.SignIn;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import twitter4j.Status;
import twitter4j.Twitter;

import static net.galnorio.janetter.android.testing.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing, drafts, sharing in and opening links, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Restarted for every test in start and stopped in tearDown, so no tweets or uploads carry
     * over between tests.
     */
    private TwitterStubServer stub;
    private ActivityController<MainActivity> main;
    /**
     * Ids of the two accounts and of bob's tweet; the reply, quote and status-link tests all
     * depend on that tweet.
     */
    private long alice, bob, bobTweet;

    @Before
    public void start() throws Exception {
        // Three users with fixed ids. carol never signs in and appears only as the second mention
        // in bob's tweet, which gives the reply test a mention other than bob's to put in the
        // reply.
        stub = StubAccounts.startStub();
        alice = stub.createUser(3000, "alice", "Alice");
        bob = stub.createUser(3001, "bob", "Bob");
        stub.createUser(3002, "carol", "Carol");
        // Only alice signs in. She follows bob, and bob's tweet mentions her, so the reply
        // composer leaves her own name out of the prefix.
        stub.follow(alice, bob);
        bobTweet = stub.createTweet(bob, "hi @alice and @carol, see http://example.com/1 http://example.org/2");
        StubAccounts.addAccount(RuntimeEnvironment.getApplication(), stub, alice, "alice");
        // A pinned Home column for alice; without a pin the main activity would have no column to
        // show.
        PinStore.addPin(RuntimeEnvironment.getApplication(), new Pin(HomeFragment.homeKey(alice), alice, "Home", 1));
        // Granted up front because picking and saving images reads and writes files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = SignIn.launchMain();
        // The condition is never true, so this simply lets the freshly launched activity run for
        // the whole limit before the test starts.
        settle(() -> false, 500);
    }

    @After
    public void tearDown() {
        // The null check keeps tearDown quiet when start failed before the server was assigned.
        if (stub != null) stub.stop();
    }

    @Test
    public void postFromHeaderButtonReachesHomeTimeline() throws Exception {
        PostActivity post = openComposer();
        edit(post).setText("hello world");
        // 280 minus the 11 characters of "hello world" leaves 269.
        assertEquals("269", remain(post));
        // Location: the pin button asks LocationManager; the fix that arrives goes with the tweet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = post.getSystemService(LocationManager.class);
        // The GPS provider must be enabled, or the geo button would have no provider to ask.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        post.findViewById(R.id.post_geo_btn).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.7);
        fix.setTime(System.currentTimeMillis());
        // The fix is injected only after the button click, so it reaches a listener that is
        // already registered.
        shadowOf(locations).simulateLocation(fix);
        // Running the main looper delivers the fix before tweet() is called, so the location is
        // attached to this tweet.
        shadowOf(Looper.getMainLooper()).idle();
        tweet(post);
        // The done_post toast appears once the send succeeds; the home timeline is read only after
        // it.
        assertTrue(settle(() -> main.get().getString(R.string.done_post).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Status status = twitter().getHomeTimeline().get(0);
        assertEquals("hello world", status.getText());
        assertEquals(139.7, status.getGeoLocation().getLongitude(), 1e-9);
    }

    @Test
    public void statusLinkOpensTweetAndReplyGoesOut() throws Exception {
        // main.newIntent hands the resolved intent to the running MainActivity. A search URL opens
        // a search column keyed by the query.
        main.newIntent(resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/search?q=cats"))));
        assertEquals(SearchFragment.makeSearchKey("cats"), main.get().getCurrentContentsKey());

        main.newIntent(resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/bob/status/" + bobTweet))));
        // A status URL opens a OneTweetFragment. The fragment and, below, its action row appear
        // only once the tweet has loaded, hence the waits.
        assertTrue(settle(() -> main.get().getCurrentContents() instanceof OneTweetFragment, 5000));
        assertEquals(OneTweetFragment.makeTag(bobTweet), main.get().getCurrentContentsKey());
        OneTweetFragment one = (OneTweetFragment) main.get().getCurrentContents();
        assertTrue(settle(() -> one.getView().findViewById(R.id.tweet_action_reply) != null, 10000));

        // Reply: "@bob " then the tweet's other mention selected, so typing replaces it.
        one.getView().findViewById(R.id.tweet_action_reply).performClick();
        PostActivity post = (PostActivity) StartLauncher.followStarted(main.get());
        EditText edit = edit(post);
        assertEquals("@bob @carol ", edit.getText().toString());
        // The cursor sits at 5, right after "@bob ", and the rest ("@carol ") is selected.
        assertEquals(5, edit.getSelectionStart());
        assertTrue(post.findViewById(R.id.tweet_post_reply_block).isShown());
        // The quoted tweet in the reply block shows its links without the scheme, as display text.
        assertEquals("hi @alice and @carol, see example.com/1 example.org/2", ((TextView) post.findViewById(R.id.post_reply_text)).getText().toString());
        // Replacing the selection with "thanks" turns "@bob @carol " into "@bob thanks", which is
        // exactly what the server receives.
        edit.getText().replace(edit.getSelectionStart(), edit.getSelectionEnd(), "thanks");
        tweet(post);
        Status reply = twitter().getHomeTimeline().get(0);
        assertEquals("@bob thanks", reply.getText());
        // The reply still begins with "@bob ", so it goes out as a reply to bobTweet.
        assertEquals(bobTweet, reply.getInReplyToStatusId());

        // Quote from the retweet button's menu: the quote format filled in.
        one.getView().findViewById(R.id.tweet_action_retweet).performClick();
        // Item 1 of the retweet button's menu is the quote. Unlike the reply block, the quote text
        // keeps the full URLs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        post = (PostActivity) StartLauncher.followStarted(main.get());
        assertEquals(" RT @bob: hi @alice and @carol, see http://example.com/1 http://example.org/2", edit(post).getText().toString());
    }

    /** A failed upload is reported and the composer stays open with its text. */
    @Test
    public void uploadFailureKeepsTheText() throws Exception {
        PostActivity post = openComposer();
        edit(post).setText("lost?");
        pickImage(post);
        // The server is stopped after the image is picked, so the composer is still open with its
        // text and only the send fails.
        stub.stop();
        post.findViewById(R.id.post_header_right_btn).performClick();
        // The expected toast is the error title formatted with -1. Matching only its start lets
        // whatever detail follows vary.
        String error = post.getString(R.string.http_error_title, -1);
        assertTrue(settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error), 10000));
        // Not finishing means the composer stayed open, the opposite of what tweet() waits for.
        assertFalse(post.isFinishing());
        assertEquals("lost?", edit(post).getText().toString());
    }

    @Test
    public void tweetWithPickedImage() throws Exception {
        PostActivity post = openComposer();
        // With no text and no image there is nothing to send, so the tweet button starts disabled.
        assertFalse(post.findViewById(R.id.post_header_right_btn).isEnabled());
        pickImage(post);
        assertTrue(post.findViewById(R.id.post_header_right_btn).isEnabled());

        // The thumbnail shows; its menu: preview shows it full size.
        assertTrue(post.findViewById(R.id.post_attach_image_1).isShown());
        post.findViewById(R.id.post_attach_image_1).performClick();
        // Item 0 of the thumbnail's menu is the preview, which starts ImagePreviewActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ImagePreviewActivity preview = (ImagePreviewActivity) StartLauncher.followStarted(post);
        ImageView shown = preview.findViewById(R.id.image_preview_image);
        // 40 is the width of the PNG that redPng writes, so the preview shows it at full size.
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());

        tweet(post);
        Status status = twitter().getHomeTimeline().get(0);
        assertEquals(1, status.getMediaEntities().length);
        // Fetches the media from the URL that the server reports and decodes it. This proves the
        // picked bytes made the round trip, not just that a media entity exists.
        try (InputStream in = new URL(status.getMediaEntities()[0].getMediaURL()).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            // Pixel (5,5) lies inside the 40x30 image; the loose limits on the colour channels
            // still identify pure red.
            assertTrue(Color.red(uploaded.getPixel(5, 5)) > 250 && Color.green(uploaded.getPixel(5, 5)) < 5);
        }
    }

    /**
     * Another provider (img.ly, reached through twitter4j's proxy setting) gives a URL added to the text;
     * a failed upload (Mobypicture's https, which the stand-in as proxy refuses to tunnel) sends no tweet.
     */
    @Test
    public void imageThroughOtherProvider() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString(AppSettings.PREF_IMAGE_SERVICE, "IMG_LY").commit();
        // reloadSettings makes the app pick up the service stored in preferences just above.
        AppSettings.reloadSettings(main.get());
        URL base = new URL(stub.baseUrl());
        // Sends twitter4j's HTTP traffic through the stub server as a proxy, so uploads bound for
        // another host reach it.
        System.setProperty("twitter4j.http.proxyHost", base.getHost());
        System.setProperty("twitter4j.http.proxyPort", String.valueOf(base.getPort()));
        try {
            PostActivity post = openComposer();
            edit(post).setText("look");
            pickImage(post);
            tweet(post);

            // Switches to the second service for a send that is expected to fail.
            PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString(AppSettings.PREF_IMAGE_SERVICE, "MOBYPICTURE").commit();
            AppSettings.reloadSettings(main.get());
            PostActivity failed = openComposer();
            edit(failed).setText("kept");
            pickImage(failed);
            failed.findViewById(R.id.post_header_right_btn).performClick();
            String error = failed.getString(R.string.http_error_title, -1);
            assertTrue(settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error), 10000));
            // The condition is never true: the test waits the whole second so that a late finish
            // would show up in the assert below.
            settle(() -> false, 1000);
            assertFalse(failed.isFinishing());
            assertEquals("kept", edit(failed).getText().toString());
        } finally {
            // Cleared in finally so that later tests in the same JVM do not inherit the proxy,
            // even when an assert above fails.
            System.clearProperty("twitter4j.http.proxyHost");
            System.clearProperty("twitter4j.http.proxyPort");
        }
        // The server records each request it got, and this is the upload request of the first
        // service.
        assertTrue(stub.requests().contains("POST /api/2/upload.json"));
        String text = twitter().getHomeTimeline().get(0).getText();
        // The tweet text is "look " plus a media URL on the server with a numeric name. The
        // failure message is the text itself.
        assertTrue(text, text.matches("look " + stub.baseUrl() + "media/\\d+\\.png"));
    }

    @Test
    public void draftSavedOnCloseAndRestored() {
        PostActivity post = openComposer();
        edit(post).setText("half a thought");
        post.findViewById(R.id.post_header_left_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so that the finish and the save have completed before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());
        assertEquals(1, new DraftStore(post).loadAll().size());

        post = openComposer();
        post.findViewById(R.id.post_draft_btn).performClick();
        // The draft list intent is captured instead of followed so that the list's result can be
        // handed back by hand below.
        Intent toList = shadowOf(post).getNextStartedActivity();
        DraftListActivity list = Robolectric.buildActivity(DraftListActivity.class, toList).setup().get();
        ListView rows = list.findViewById(R.id.draft_list);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        // Gives the composer the list's result, as the system would when the list finishes.
        shadowOf(post).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("half a thought", edit(post).getText().toString());
        // Restoring a draft removes it from the store, so the count returns to 0.
        assertEquals(0, new DraftStore(post).loadAll().size());

        // Saved again, then removed from the list with a long press.
        post.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new list activity built from the same intent reads the store again and sees the draft
        // just saved.
        list = Robolectric.buildActivity(DraftListActivity.class, toList).setup().get();
        ListView again = list.findViewById(R.id.draft_list);
        // Calls the long-click listener directly for row 0 (no row view is needed), and true means
        // the press was handled.
        assertTrue(again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0));
        // Item 0 of the long-press menu deletes; both the list and the store end empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, again.getAdapter().getCount());
        assertEquals(0, new DraftStore(post).loadAll().size());
    }

    @Test
    public void sharedTextAndTweetLinkFillTheComposer() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Title").putExtra(Intent.EXTRA_TEXT, "http://example.com/a");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, resolve(send)).setup().get();
        // The shared subject and text are joined with " / ".
        assertEquals("Title / http://example.com/a", edit(post).getText().toString());
        tweet(post);
        assertEquals("Title / http://example.com/a", twitter().getHomeTimeline().get(0).getText());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=Hello&url=http://x.example/"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        post = Robolectric.buildActivity(PostActivity.class, resolve(view)).setup().get();
        // For a tweet-intent link, the text and url query parameters are joined with a space.
        assertEquals("Hello http://x.example/", edit(post).getText().toString());
        post = Robolectric.buildActivity(PostActivity.class, resolve(new Intent(view).setData(Uri.parse("https://twitter.com/intent/tweet?text=Hello")))).setup().get();
        assertEquals("Hello", edit(post).getText().toString());
        post = Robolectric.buildActivity(PostActivity.class, resolve(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Title"))).setup().get();
        // A shared subject without text still gets the separator: "Title / ".
        assertEquals("Title / ", edit(post).getText().toString());

        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, redPng());
        post = Robolectric.buildActivity(PostActivity.class, resolve(image)).setup().get();
        assertTrue(post.findViewById(R.id.post_attach_block).isShown());
        // An attached image alone enables the tweet button, unlike the empty composer at the start
        // of tweetWithPickedImage.
        assertTrue(post.findViewById(R.id.post_header_right_btn).isEnabled());
    }

    /** A reply stays one while its "@name " prefix stands; an edit inside the prefix makes a plain tweet. */
    @Test
    public void replyPrefixRule() throws Exception {
        // Builds a reply intent from the composer's own extras instead of going through a tweet's
        // reply button.
        Intent reply = new Intent(main.get(), PostActivity.class).putExtra(PostActivity.extraReplyStatusId, bobTweet)
                .putExtra(PostActivity.extraReplyUserScreenName, "bob").putExtra(PostActivity.extraReplyStatusText, "hi")
                .putExtra(PostActivity.extraReplyUserImageUrl, stub.baseUrl() + "profile_images/3001/bob_normal.png")
                .putExtra(PostActivity.extraEditText, "@bob ").putExtra(PostActivity.extraCursorBottom, true);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, reply).setup().get();
        // The header label names the user being replied to.
        assertEquals("@bob", ((TextView) post.findViewById(R.id.post_header_label)).getText().toString());
        edit(post).append("ok");
        assertTrue(post.findViewById(R.id.tweet_post_reply_block).isShown());
        // Deleting index 3 removes the "b" of "@bob", so the text becomes "@bo ok" and the reply
        // prefix no longer stands.
        edit(post).getText().delete(3, 4);
        assertFalse(post.findViewById(R.id.tweet_post_reply_block).isShown());
        tweet(post);
        Status status = twitter().getHomeTimeline().get(0);
        assertEquals("@bo ok", status.getText());
        // -1 means the tweet was sent with no reply id.
        assertEquals(-1, status.getInReplyToStatusId());
    }

    /** Counting is twitter-text's: a URL counts 23 whatever its length; past 280 the tweet is refused. */
    @Test
    public void countingRules() {
        PostActivity post = openComposer();
        View tweetButton = post.findViewById(R.id.post_header_right_btn);
        // A URL of more than 100 characters counts as 23, plus 4 for "see ", giving 280 - 4 - 23 =
        // 253.
        edit(post).setText("see https://example.com/" + "a".repeat(100));
        assertEquals(String.valueOf(280 - 4 - 23), remain(post));
        edit(post).setText("x".repeat(280));
        assertEquals("0", remain(post));
        // Exactly 280 characters leaves 0 and can still be sent.
        assertTrue(tweetButton.isEnabled());
        edit(post).setText("x".repeat(281));
        assertEquals("-1", remain(post));
        // 281 characters shows -1 and disables sending.
        assertFalse(tweetButton.isEnabled());
    }

    /** Attach button, "select photo", and the picker's answer: a 40x30 red PNG. */
    private static void pickImage(PostActivity post) throws Exception {
        post.findViewById(R.id.post_attach_btn).performClick();
        // Item 0 of the attach menu is "select photo", which starts a picker activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(post).getNextStartedActivity();
        // The picker is never run; its answer is given straight to the composer as RESULT_OK with
        // the file's Uri.
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(redPng()));
    }

    private static Uri redPng() throws Exception {
        // Always the same file in the cache directory, rewritten on every call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded image matches the colour and size written here.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private PostActivity openComposer() {
        main.get().findViewById(R.id.main_contents_post_btn).performClick();
        // The post button makes MainActivity start the composer, and followStarted builds that
        // activity and returns it.
        return (PostActivity) StartLauncher.followStarted(main.get());
    }

    /** The activity Android would pick for the intent, started with it. */
    private Intent resolve(Intent intent) {
        // Resolves against the filters in the manifest. Failing here means no activity accepts the
        // intent.
        android.content.pm.ResolveInfo to = main.get().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + intent, to);
        // The intent is made explicit for the resolved activity, so building or delivering it
        // reaches the activity that would have handled it.
        return intent.setClassName(to.activityInfo.packageName, to.activityInfo.name);
    }

    private void tweet(PostActivity post) {
        post.findViewById(R.id.post_header_right_btn).performClick();
        // The composer finishes only after a send succeeds, so callers can read the home timeline
        // right after this returns.
        assertTrue(settle(post::isFinishing, 10000));
    }

    private Twitter twitter() {
        // A client for alice, built through the app's own provider, for reading back what was
        // posted.
        return TwitterProvider.createTwitterForAccount(RuntimeEnvironment.getApplication(), alice);
    }

    private static EditText edit(Activity post) {
        return post.findViewById(R.id.tweet_post_edit);
    }

    private static String remain(Activity post) {
        // The label holds the number of characters left as text, such as "269" or "-1".
        return ((TextView) post.findViewById(R.id.post_remain_count_label)).getText().toString();
    }
}
