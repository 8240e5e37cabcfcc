/*
 * Fills and clears the two view fields of a ThumbContainerView, looking them up in the given
 * source view.
 */
package net.galnorio.janetter.android.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.galnorio.janetter.android.pro.R;

public class ThumbContainerView_ViewBinding implements Unbinder {
  private ThumbContainerView target;

  public ThumbContainerView_ViewBinding(ThumbContainerView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'imageView'", ThumbImageView.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.thumb_overlay, "field 'overlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThumbContainerView target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.overlay = null;
  }
}
