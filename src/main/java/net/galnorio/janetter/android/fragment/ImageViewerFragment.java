package net.galnorio.janetter.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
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

/**
 * Shows one image media item with zoom. Single taps and vertical flings are passed to the host
 * activity's MediaPlayerListener.
 */
public class ImageViewerFragment extends BaseFragment implements MediaItemHolder {

    protected MediaItem mediaItem;

    @BindView(R.id.image_viewer_progress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.image_viewer_image)
    protected FullImageView mImageView;

    protected MediaPlayerListener callbacks;
    private String imageUrl = "";
    /**
     * Starts at 1, so a first reported scale of 1 causes no onProgress call.
     */
    private float currentScale = 1;

    /**
     * The item is passed in the arguments under "PARAM_KEY" and read back in N0.
     */
    public static Fragment newInstance(final MediaItem mediaItem) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAM_KEY", mediaItem);
        fragment.U1(args);
        return fragment;
    }

    private void loadImage(String url) {
        mImageView.setImageUrl(url);
    }

    private void onZoomChanged(final float scale) {

        // Only changes of scale are reported. callbacks must be set by this point.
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
            public void onCoverLoaded(final String url, final String fileName) {
                // Download results can arrive late. Nothing is shown when P() is null or z0()
                // holds.
                if (( P() == null) || z0()) {
                    return;
                }

                showLoadError();
            }

            @Override
            public void onCoverFailed(final String url, final String fileName) {
                // Same late-result check as in onCoverLoaded.
                if (( P() == null) || z0()) {
                    return;
                }

                // imageUrl changes only here, so getUrl returns its initial value until this
                // point.
                onImageLoaded(fileName);
                // Reports the scale right after loading so the listener learns the starting zoom.
                updateScale();
            }
        });

        mImageView.setSingleTapListener(new ImageViewTouch.e_2() {
            @Override
            public void a() {
                if (callbacks != null) {
                    callbacks.onFinished();
                }
            }
        });

        // a and d() mute; the other fling callbacks unmute or are ignored as written below.
        mImageView.setZoomListener(new ImageViewTouch.b_2() {
            @Override
            public void a(final float scale) {
                ImageViewerFragment.this.onZoomChanged(scale);
            }
        });

        mImageView.setFlingListener(new ImageViewTouch.d_2() {
            @Override
            public void a() {
                // Fling a() mutes and b() unmutes; c() and d() do nothing.
                if (callbacks != null) {
                    callbacks.setMuted(true);
                }
            }

            @Override
            public void b() {
                if (callbacks != null) {
                    callbacks.setMuted(false);
                }
            }

            @Override
            public void d() {
                // NOP
            }

            @Override
            public void c() {
                // NOP
            }
        });
    }


    private void showLoadError() {
        ViewUtils.hide(mProgressBar);
        showMessage(q0(R.string.image_load_error));
    }

    private void updateScale() {
        onZoomChanged(mImageView.getScale());
    }

    @Override
    public String getUrl() {
        return imageUrl;
    }

    @Override
    public void J0(final Activity activity) {
        super.J0(activity);

        // The host activity must implement MediaPlayerProvider, otherwise attaching fails with
        // ClassCastException.
        if (!(activity instanceof MediaPlayerProvider)) {
            throw new ClassCastException(activity.toString() + " must implement FragmentCallbackProvider.");
        }

        callbacks = ( (MediaPlayerProvider) activity).getListener();
    }

    @Override
    public void N0(@Nullable final Bundle savedInstanceState) {
        super.N0(savedInstanceState);
        final Bundle args = V();

        // Without arguments, mediaItem is left as it is.
        if (args == null) {
            return;
        }

        mediaItem = args.getParcelable("PARAM_KEY");

        // Items that are not images are rejected with IllegalStateException.
        if (!mediaItem.isImage()) {
            throw new IllegalStateException("This is not pure image.");
        }
    }

    @Override
    @Nullable
    public View R0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.image_viewer, null);
        ButterKnife.bind(this, view);

        // Listeners are attached before loading starts, so an early load result is not missed.
        setupImageListeners();

        loadImage(mediaItem.getMediaUrl());

        return view;
    }

    @Override
    public void U0() {
        // The cached image is released before super.U0. The null check covers a view that was
        // never created.
        if (mImageView != null) {
            mImageView.clearCachedImage();
        }

        super.U0();
    }

    @Override
    public void j1(Bundle outState) {
        super.j1(outState);

        // Saved under the same key as the arguments, so n1 can read it back.
        outState.putParcelable("PARAM_KEY", mediaItem);
    }

    @Override
    public void n1(@Nullable Bundle savedInstanceState) {
        super.n1(savedInstanceState);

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
