/*
 * Fills ImageViewerFragment's progress bar and image view fields from an inflated view and clears
 * them again on unbind. Each lookup throws if the id is missing or the view is of another type.
 * unbind clears its target reference before the fields, so only the first call succeeds and any
 * later call throws.
 */
package net.galnorio.janetter.android.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.FullImageView;

public class ImageViewerFragment_ViewBinding implements Unbinder {
  private ImageViewerFragment target;

  @UiThread
  public ImageViewerFragment_ViewBinding(ImageViewerFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.image_viewer_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_viewer_image, "field 'mImageView'", FullImageView.class);
  }

  @Override
  public void unbind() {
    ImageViewerFragment target = this.target;
    // target is null only after an earlier unbind, so this rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mImageView = null;
  }
}
