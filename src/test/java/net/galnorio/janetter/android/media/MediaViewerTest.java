/*
 * Drives the tweet-media paths under Robolectric against a stub Twitter server holding one
 * account. One path taps a tweet's image or video thumbnail to open ImageViewerActivity; the other
 * previews or detaches an image shared into PostActivity. Tests pin the home column so
 * MainActivity shows it, and poll with await, which is backed by Host.settle, until row finds the
 * wanted tweet row drawn. They then build the viewer activity from the intent MainActivity
 * recorded. swipe and fling synthesize touch sequences, find searches a view tree by type, and
 * current and loadedImage read the pager's shown page. One test routes HTTP and HTTPS through the
 * stub server with proxy properties, which tearDown clears.
 */
package net.galnorio.janetter.android.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.activity.ImagePreviewActivity;
import net.galnorio.janetter.android.activity.ImageViewerActivity;
import net.galnorio.janetter.android.activity.MainActivity;
import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.api.twitter.TwitterProvider;
import net.galnorio.janetter.android.fragment.MediaItemHolder;
import net.galnorio.janetter.android.fragment.VideoViewerFragment;
import net.galnorio.janetter.android.fragment.twitter.HomeFragment;
import net.galnorio.janetter.android.model.Pin;
import net.galnorio.janetter.android.model.PinStore;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.Host;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.android.view.FullImageView;
import net.galnorio.janetter.android.view.VideoViewerView;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import twitter4j.StatusUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media viewer and the preview of an image picked for a post, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;
    /**
     * Holds the id the stub server assigns to the one account created in setUp.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        stub = StubAccounts.startStub();
        me = stub.createUser("alice", "Alice Example");
        StubAccounts.addAccount(context, stub, me, "alice");
    }

    @Test
    public void tappedImageOpensInViewerSwipesToTheOtherAndSaves() throws Exception {
        String[] token = stub.issueAccessToken(me);
        StatusUpdate update = new StatusUpdate("two pictures");
        update.setMediaIds(31L, 32L);
        // A client built from the issued token pair posts a tweet that carries two media ids.
        TwitterProvider.createTwitterWithToken(1, token[0], token[1]).updateStatus(update);
        // The newest tweet links a YouTube video, then the two images, all asked of the stand-in as proxy.
        for (String scheme : new String[] {"http", "https"}) {
            // Routes both schemes through the stub server on loopback, so the image host named in
            // the next tweet is served by the stub and its requests are logged.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(new java.net.URL(stub.baseUrl()).getPort()));
        }
        TwitterProvider.createTwitterWithToken(1, token[0], token[1]).updateStatus(
                "https://youtu.be/abc http://pics.example.com/media/31.png http://pics.example.com/media/32.png");
        String home = HomeFragment.homeKey(me);
        // Pinning the home column for the account, under the key from homeKey, makes MainActivity
        // show it.
        PinStore.addPins(context, Arrays.asList(new Pin(home, me, "", 1)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 is the newest tweet, the one with three links.
        View row = await(() -> row(main, home, 0));

        // The third thumbnail starts ImageViewerActivity; Robolectric only records started
        // intents, so the test builds that activity itself.
        row.findViewById(R.id.tweet_thumb_3).findViewById(R.id.thumb_image).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.image_pager);
        // For this thumbnail the viewer opens on page 1, and a PNG has been loaded there.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(loadedImage(viewer, pager).endsWith(".png"));

        // A 250-pixel drag to the right turns back to page 0, after which both image files must
        // have been requested through the proxy.
        swipe(pager, 250);
        assertEquals(0, pager.getCurrentItem());
        String file = loadedImage(viewer, pager);
        assertTrue(stub.requests().toString(), stub.requests().containsAll(Arrays.asList("GET /media/31.png", "GET /media/32.png")));

        // The save needs mounted external storage and the write permission, and both are set in
        // Robolectric's shadows first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.image_viewer_save_btn).performClick();
        File[] saved = new File(AppSettings.getSaveImageDir()).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file appears in the save folder, with the same byte length as the cached
        // file of page 0.
        assertEquals(new File(file).length(), saved[0].length());

        // Zoomed in, a sideways drag pans the image instead of turning the page; unzoomed, a vertical fling closes.
        FullImageView image = find(current(pager).getView(), FullImageView.class);
        // At 3x zoom, a 250-pixel leftward drag leaves the pager on page 0; back at 1x, a
        // 300-pixel downward fling finishes the viewer.
        image.zoomTo(3f, 0);
        swipe(pager, -250);
        assertEquals(0, pager.getCurrentItem());
        image.zoomTo(1f, 0);
        fling(image, 300);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoAndGifRowsShowTheirStillAndTheViewerPlaysTheMp4() throws Exception {
        stub.createTweet(me, "a clip", "video");
        // The GIF tweet is created second, so it is the newer one at index 0 and the video sits at
        // index 1.
        stub.createTweet(me, "a loop", "animated_gif");
        String home = HomeFragment.homeKey(me);
        PinStore.addPins(context, Arrays.asList(new Pin(home, me, "", 1)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int index = 1; index >= 0; index--) { // the video, then the newer GIF
            // Copied into an effectively final local so the lambda below can use it.
            int at = index;
            // The row shows the still once it is decoded into a bitmap (the loading and crash marks are resources).
            View thumb = await(() -> {
                View row = row(main, home, at);
                ImageView image = row == null ? null : row.findViewById(R.id.tweet_thumb_1).findViewById(R.id.thumb_image);
                // A drawable with no resource id was built from decoded image data; until one
                // appears, the wait keeps polling.
                return image != null && image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == 0 ? row : null;
            }).findViewById(R.id.tweet_thumb_1);
            ImageView still = thumb.findViewById(R.id.thumb_image);
            // The thumbnail overlay must be visible on both the video row and the GIF row.
            assertEquals(View.VISIBLE, thumb.findViewById(R.id.thumb_overlay).getVisibility());

            still.performClick();
            ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            Fragment page = current(viewer.findViewById(R.id.image_pager));
            // Tapping the still opens the viewer on a VideoViewerFragment, whose VideoViewerView
            // is given an mp4 URI and reported by ShadowVideoView as START.
            assertTrue(page instanceof VideoViewerFragment);
            VideoViewerView video = find(page.getView(), VideoViewerView.class);
            ShadowVideoView player = shadowOf(video);
            assertTrue(player.getVideoURIString(), player.getVideoURIString().endsWith(".mp4"));
            assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
            if (index == 0) {
                video.pause(); // Robolectric plays nothing: the GIF is stopped and told it has completed.
                player.getOnCompletionListener().onCompletion(null);
                // After the pause, the completion callback put the state back to START, so a
                // finished GIF begins playing again.
                assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
            }
        }
    }

    /** The index-th tweet row that the home column shows, or null while it shows fewer. */
    private static View row(MainActivity main, String home, int index) {
        Fragment column = main.getSupportFragmentManager().findFragmentByTag(home);
        ListView list = column == null || column.getView() == null ? null : Host.findList(column.getView());
        // The list adapter is wrapped for headers, so the inner adapter's count is the number of
        // tweets; too few means the column has not loaded yet.
        if (list == null || ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() <= index) return null;
        // getChildAt indexes only visible children, so the position adds the header count and
        // subtracts the first visible position; for example, one header, index 0 and first visible
        // 0 give child 1.
        View row = list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
        // A child without the thumbnail block is not yet a tweet row, and returning null keeps the
        // caller waiting.
        return row != null && row.findViewById(R.id.tweet_thumb_block) != null ? row : null;
    }

    @After
    public void tearDown() {
        // Clearing the proxy hosts keeps later connections in this JVM from going through the
        // stopped stub's port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
        stub.stop();
    }

    @Test
    public void previewShowsThePickedImageAndDetachRemovesIt() throws Exception {
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG in the cache dir serves as the picked image and is shared in with
            // ACTION_SEND.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, share).setup().get();
        View thumb = post.findViewById(R.id.post_attach_image_1);

        thumb.performClick();
        // Item 0 of the thumbnail's dialog opens the preview; item 1, used below, detaches the
        // image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent preview = shadowOf(post).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        ImageView image = shown.findViewById(R.id.image_preview_image);
        assertNotNull(image.getDrawable());
        // An upward 300-pixel fling closes the preview.
        fling(image, -300);
        assertTrue(shown.isFinishing());

        thumb.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With its only image detached, the whole attachment block is hidden.
        assertEquals(View.GONE, post.findViewById(R.id.post_attach_block).getVisibility());
    }

    private static Fragment current(ViewPager pager) {
        // Asks the pager's adapter for the fragment at the current page rather than searching
        // child views.
        return ((ImageViewerActivity.ImagePagerAdapter) pager.getAdapter()).getFragmentAt(pager, pager.getCurrentItem());
    }

    /** The cached file of the image the shown page has loaded from the stand-in. */
    private String loadedImage(ImageViewerActivity viewer, ViewPager pager) throws Exception {
        return await(() -> {
            String url = ((MediaItemHolder) current(pager)).getUrl();
            // An empty URL means the page has not loaded yet, so returning null keeps await
            // polling.
            return url.isEmpty() ? null : url;
        });
    }

    private <T> T await(Supplier<T> value) {
        AtomicReference<T> found = new AtomicReference<>();
        // updateAndGet stores each fresh value, so the value that passed the check is returned
        // without calling the supplier again; a timeout lists the requests the stub server logged.
        if (!Host.settle(() -> found.updateAndGet(v -> value.get()) != null, 15000)) throw new AssertionError("timed out; stand-in saw " + stub.requests());
        return found.get();
    }

    private static <T> T find(View v, Class<T> type) {
        // Searches depth-first: the root itself counts, then the children in order, and the result
        // is null if no view matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A quick sideways drag of dx pixels on the view. */
    private static void swipe(View view, int dx) {
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Sends five events 10 ms apart at y 200, with x moving from 160 in quarters of dx;
            // for dx 250, integer division gives 160, 222, 285, 347 and 410.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 160 + dx * i / 4, 200, 0));
        }
        // The page settles (scrolls on with the frames drawn) before the next touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the scroller's final position once the looper's clock has
        // advanced.
        view.computeScroll();
    }

    /** A quick vertical swipe of dy pixels on the view. */
    private static void fling(View view, int dy) {
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_UP, dy}};
        for (int i = 0; i < steps.length; i++) {
            // Sends DOWN, MOVE and UP at x 100 within 20 ms; for dy 300, y goes 400, 550, 700.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, steps[i][0], 100, 400 + steps[i][1], 0));
        }
    }
}
