/*
 * Fills VideoViewerFragment's progress bar and video view fields from an inflated view and clears
 * them again on unbind. Each lookup throws if the id is missing or the view is of another type.
 * unbind drops its target reference before clearing the fields, so a second call throws.
 */
package net.galnorio.janetter.android.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.VideoViewerView;

public class VideoViewerFragment_ViewBinding implements Unbinder {
  private VideoViewerFragment target;

  @UiThread
  public VideoViewerFragment_ViewBinding(VideoViewerFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.image_viewer_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_viewer, "field 'mVideoView'", VideoViewerView.class);
  }

  @Override
  public void unbind() {
    VideoViewerFragment target = this.target;
    // target is null only after an earlier unbind, so this rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mVideoView = null;
  }
}
