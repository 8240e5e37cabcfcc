/*
 * Shows one still image from a MediaItem in a zoomable view and reports taps, zoom changes and
 * vertical flings to the host activity's MediaPlayerListener. onAttach takes the listener from the
 * activity, onCreate reads the item from the arguments, and onCreateView binds the views, installs
 * the listeners and starts the download through FullImageView. When the download ends, the
 * progress bar is hidden and either the image or an error message is shown. The loaded file name
 * becomes the value getUrl returns.
 */
package net.galnorio.janetter.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.CoverView;
import net.galnorio.janetter.android.view.FullImageView;

public class ImageViewerFragment extends BaseFragment implements MediaItemHolder {

    /**
     * Set from the arguments in onCreate and again from saved state. It stays null if the fragment
     * was built without arguments.
     */
    protected MediaItem mediaItem;

    @BindView(R.id.image_viewer_progress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.image_viewer_image)
    protected FullImageView mImageView;

    protected MediaPlayerListener callbacks;
    /**
     * Empty until the image has loaded, then holds the file name passed to onCoverLoaded.
     */
    private String imageUrl = "";
    /**
     * Last scale seen, starting at 1 for an unzoomed image, so that only changes get reported.
     */
    private float currentScale = 1;

    /**
     * The item is passed in the arguments under "PARAM_KEY" and read back in onCreate.
     */
    public static Fragment newInstance(final MediaItem mediaItem) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAM_KEY", mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadImage(String url) {
        mImageView.setImageUrl(url);
    }

    private void onZoomChanged(final float scale) {

        // Only a change is reported. For example, going from 1 to 1.5 calls onProgress(1.5), while
        // a second 1.5 does nothing. The scale is stored either way.
        if (scale != currentScale) {
            callbacks.onProgress(scale);

        }

        currentScale = scale;
    }

    private void onImageLoaded(final String url) {
        imageUrl = url;

        ViewUtils.hide(mProgressBar);
        ViewUtils.show(mImageView);
    }

    private void setupImageListeners() {
        mImageView.setOnDownloadImageListener(new CoverView.CoverCallback() {
            @Override
            public void onCoverFailed(final String url, final String fileName) {
                // Download results can arrive late. Nothing is shown when getActivity() is null or
                // isDetached() holds.
                if (( getActivity() == null) || isDetached()) {
                    return;
                }

                showLoadError();
            }

            @Override
            public void onCoverLoaded(final String url, final String fileName) {
                // Same late-result check as in onCoverFailed.
                if (( getActivity() == null) || isDetached()) {
                    return;
                }

                // onImageLoaded reveals the image first. updateScale then reports its starting
                // scale if that differs from the stored one.
                onImageLoaded(fileName);
                updateScale();
            }
        });

        mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // callbacks stays null until onAttach has set it.
                if (callbacks != null) {
                    callbacks.onFinished();
                }
            }
        });

        // imagezoom 2.3.0 has no zoom or fling listener, so both are read off the touches the
        // view receives: the scale before each touch, and vertical flings on an unzoomed image.
        final GestureDetector flingDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is ignored while the image is zoomed in or when it is mostly sideways.
                // For example, velocityX 800 with velocityY 300 returns false and leaves the event
                // unconsumed.
                if (mImageView.getScale() > 1f || Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                // Fling up mutes and fling down unmutes; sideways flings are left to the pager.
                if (callbacks != null) {
                    callbacks.setMuted(velocityY < 0);
                }
                return true;
            }
        });

        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch feeds the fling detector and reports the current scale. Returning
                // false lets the image view still handle the touch itself for zoom and pan.
                flingDetector.onTouchEvent(event);
                ImageViewerFragment.this.onZoomChanged(mImageView.getScale());
                return false;
            }
        });
    }


    private void showLoadError() {
        ViewUtils.hide(mProgressBar);
        showMessage(getString(R.string.image_load_error));
    }

    private void updateScale() {
        onZoomChanged(mImageView.getScale());
    }

    @Override
    public String getUrl() {
        return imageUrl;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The host must provide the listener, and any other activity fails at attach time.
        if (!(activity instanceof MediaPlayerProvider)) {
            throw new ClassCastException(activity.toString() + " must implement FragmentCallbackProvider.");
        }

        callbacks = ( (MediaPlayerProvider) activity).getListener();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        if (args == null) {
            return;
        }

        mediaItem = args.getParcelable("PARAM_KEY");

        // Only image items are accepted and other media throw, so the host must choose this
        // fragment for images alone.
        if (!mediaItem.isImage()) {
            throw new IllegalStateException("This is not pure image.");
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated without a parent. ButterKnife then fills mProgressBar and mImageView, which
        // setupImageListeners and loadImage both need.
        View view = inflater.inflate(R.layout.image_viewer, null);
        ButterKnife.bind(this, view);

        setupImageListeners();

        loadImage(mediaItem.getMediaUrl());

        return view;
    }

    @Override
    public void onDestroyView() {
        // The cached image is released before super.onDestroyView. The null check covers a view that was
        // never created.
        if (mImageView != null) {
            mImageView.clearCachedImage();
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key as the arguments, so onViewStateRestored can read it back.
        outState.putParcelable("PARAM_KEY", mediaItem);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // With no saved state, the item read in onCreate stays.
        if (savedInstanceState == null) {
            return;
        }

        mediaItem = savedInstanceState.getParcelable("PARAM_KEY");
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
