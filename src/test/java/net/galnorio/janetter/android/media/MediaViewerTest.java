package net.galnorio.janetter.android.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.galnorio.janetter.android.activity.ImagePreviewActivity;
import net.galnorio.janetter.android.activity.PostActivity;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.testing.StubAccounts;
import net.galnorio.janetter.stub.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media viewer and the preview of an image picked for a post (J18), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TwitterStubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubAccounts.startStub();
        StubAccounts.addAccount(context, stub, 1, "alice");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void previewShowsThePickedImageAndDetachRemovesIt() throws Exception {
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, share).setup().get();
        View thumb = post.findViewById(R.id.post_attach_image_1);

        thumb.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent preview = shadowOf(post).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        ImageView image = shown.findViewById(R.id.image_preview_image);
        assertNotNull(image.getDrawable());
        fling(image, -300);
        assertTrue(shown.isFinishing());

        thumb.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, post.findViewById(R.id.post_attach_block).getVisibility());
    }

    /** A quick vertical swipe of dy pixels on the view. */
    private static void fling(View view, int dy) {
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_UP, dy}};
        for (int i = 0; i < steps.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, steps[i][0], 100, 400 + steps[i][1], 0));
        }
    }
}
