/*
 * Shows one image from a URI in a zoomable view that fits it to the screen, and closes with a
 * slide-out animation. onCreate reads the URI, rotation and size limits from the launching intent.
 * onResume decodes a scaled bitmap from those values, and onPause recycles it, so the bitmap
 * exists only while the activity is in front. A vertical fling on an image that is not zoomed in
 * finishes the activity in the fling's direction.
 */
package net.galnorio.janetter.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import net.galnorio.janetter.android.image.cache.ImageUtils;
import net.galnorio.janetter.android.pro.R;

public class ImagePreviewActivity extends BaseFragmentActivity {

    private static final String TAG = ImagePreviewActivity.class
        .getSimpleName();

    private ImageViewTouch imageView;

    /**
     * Rotation handed to the loader; it is 0 when the intent carries none.
     */
    private float rotation;
    /**
     * Decode limits, 640 wide by 480 high when the intent omits them.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Decoded image owned by this activity; it is null or recycled whenever the activity is
     * paused.
     */
    private Bitmap bitmap = null;

    private Uri imageUri;

    public static final String EXTRA_IMAGE_URI = "PARAM_IMAGE_CONTENT_URI".toLowerCase();
    public static final String EXTRA_IMAGE_ROTATION = "PARAM_IMAGE_CONTENT_ROTATION".toLowerCase();
    public static final String EXTRA_IMAGE_MAX_WIDTH = "PARAM_IMAGE_CONTENT_MAX_WIDTH".toLowerCase();
    public static final String EXTRA_IMAGE_MAX_HEIGHT = "PARAM_IMAGE_CONTENT_MAX_HEIGHT".toLowerCase();

    /**
     * Finishes through the base class, then replaces the exit animation with a slide up or down;
     * the 0 enter argument gives the screen underneath no animation.
     */
    private void finishWithAnimation(boolean slideup) {
        super.finish();
        if (slideup) {
            overridePendingTransition(0, R.anim.activity_slide_up_out);
        } else {
            overridePendingTransition(0, R.anim.activity_slide_down_out);
        }
    }

    @Override
    public void finish() {
        // Plain finish calls always take the slide-up exit.
        finishWithAnimation(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_preview);

        imageView = (ImageViewTouch)findViewById(R.id.image_preview_image);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // imagezoom 2.3.0 has no fling listener, so flings on an unzoomed image are read off the
        // touches the view receives; the view still handles every touch itself.
        final GestureDetector flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Handled only at a scale of 1 or less and when the fling is mostly vertical. For
                // example, velocityX 200 and velocityY -1500 finishes sliding up, while velocityX
                // 1500 and velocityY 200 is left to the view.
                if (imageView.getScale() <= 1f && Math.abs(velocityY) > Math.abs(velocityX)) {
                    // Up slides up and out, down slides down and out.
                    finishWithAnimation(velocityY < 0);
                    return true;
                }
                // not support
                return false;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after feeding the detector lets the zoom view still receive and
                // handle the same touch.
                flingDetector.onTouchEvent(event);
                return false;
            }
        });

        Intent i = getIntent();
        try {
            // An extra of another Parcelable type throws ClassCastException here; the user then
            // sees an error toast and the remaining extras are not read.
            imageUri = i.getParcelableExtra(EXTRA_IMAGE_URI);
        } catch (ClassCastException ignored) {
            showToast(getString(R.string.unknown_error));
            return;
        }
        rotation = i.getFloatExtra(EXTRA_IMAGE_ROTATION, 0);
        maxWidth = i.getIntExtra(EXTRA_IMAGE_MAX_WIDTH, 640);
        maxHeight = i.getIntExtra(EXTRA_IMAGE_MAX_HEIGHT, 480);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // deref bitmap
        if (bitmap != null) {
            // Recycling frees the pixel memory at once, and clearing the view right after keeps it
            // from drawing the recycled bitmap.
            bitmap.recycle();
        }
        bitmap = null;
        imageView.setImageDrawable(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because onPause leaves the field null, the image is decoded again on every resume.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = ImageUtils.loadScaledBitmapFromUri(
                getApplicationContext(), imageUri, maxWidth, maxHeight,
                rotation);
            imageView.setImageBitmap(bitmap);
        }
    }
}
