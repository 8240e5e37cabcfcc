/*
 * Drives a VideoViewerView for one MediaItem. onCreateView points the view at the item's media URL
 * and asks it to start, then installs listeners that reveal the view once prepared, restart it at
 * its end and forward taps and swipes. The lifecycle methods share savedPosition and the view:
 * onPause records then pauses, onResume seeks then starts, and onDestroyView stops playback. As in
 * the image viewer, the item is written into saved state and read back when the view state is
 * restored.
 */
package net.galnorio.janetter.android.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.galnorio.janetter.android.model.MediaItem;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.FileLogger;
import net.galnorio.janetter.android.util.ViewUtils;
import net.galnorio.janetter.android.view.VideoViewerView;

/**
 * Plays one video item in a loop. Single taps and vertical flings go to the host's
 * MediaPlayerListener, and the playback position is kept across onPause and onResume.
 */
public class VideoViewerFragment extends BaseFragment implements MediaItemHolder {

    protected MediaItem mediaItem;

    @BindView(R.id.image_viewer_progress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.video_viewer)
    protected VideoViewerView mVideoView;

    protected MediaPlayerListener callbacks;
    /**
     * Position read in onPause and restored in onResume. It stays 0 until onPause has run.
     */
    private int savedPosition = 0;

    /**
     * Created together with the fragment, so its posted runnables run on the looper of the thread
     * that constructed it.
     */
    private Handler handler2 = new Handler();

    public static Fragment newInstance(final MediaItem mediaItem) {
        VideoViewerFragment fragment = new VideoViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAM_KEY", mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getUrl() {
        return mediaItem.getUrl();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A host without MediaPlayerProvider fails at attach, the same way as in the image viewer.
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

        // Stays null when no arguments were given, and onCreateView reads it.
        mediaItem = args.getParcelable("PARAM_KEY");
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_viewer, null);
        ButterKnife.bind(this, view);

        // A missing media URL makes view creation fail rather than start an empty player.
        if (mediaItem.getMediaUrl() == null) {
            throw new IllegalArgumentException("url is not set.");
        }
        mVideoView.setVideoURI(Uri.parse(mediaItem.getMediaUrl()));
        FileLogger.verbose("url is set. " + mediaItem.getMediaUrl());
        // Start is requested before the listeners are installed. The progress bar stays visible
        // until the prepared callback's posted runnable runs.
        mVideoView.start();

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                FileLogger.verbose("onPrepared.");

                // show the video 1ms after it is prepared
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.hide(mProgressBar);
                        ViewUtils.show(mVideoView);

                    }
                }, 1);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                FileLogger.verbose("onCompletion.");
                // Starting again from the end callback means playback never stops by itself.
                mVideoView.start();
            }
        });

        mVideoView.setSingleTapListener(new VideoViewerView.SingleTapListener() {
            @Override
            public void onSingleTap() {
                if (callbacks != null) {
                    callbacks.onFinished();
                }
            }
        });

        // Each swipe callback checks callbacks, which stays null until onAttach has set it.
        mVideoView.setFlingListener(new VideoViewerView.FlingListener() {

            @Override
            public void onSwipeUp() {
                if (callbacks != null) {
                    callbacks.setMuted(true);
                }
            }

            @Override
            public void onSwipeDown() {
                if (callbacks != null) {
                    callbacks.setMuted(false);
                }
            }

            @Override
            public void onSwipeRight() {
                // NOP
            }

            @Override
            public void onSwipeLeft() {
                // NOP
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mVideoView != null) {
            // Playback is stopped after super.onDestroyView. The null check covers a view that was never
            // created.
            mVideoView.stopPlayback();

            // After playback stops, the view's drawing cache is dropped as well.
            mVideoView.destroyDrawingCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoView != null) {
            // The position is saved before pausing, so onResume resumes from the same point.
            savedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mVideoView != null) {
            // Seeks and starts on every onResume, including the first, when the saved position is still
            // 0.
            mVideoView.seekTo(savedPosition);
            mVideoView.start();
        }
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
