/*
 * Fills the four view fields of a TweetQuoteBlockView from the given source view and clears them
 * again on unbind.
 */
package net.galnorio.janetter.android.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.galnorio.janetter.android.pro.R;

public class TweetQuoteBlockView_ViewBinding implements Unbinder {
  private TweetQuoteBlockView target;

  public TweetQuoteBlockView_ViewBinding(TweetQuoteBlockView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so the quote layout
    // must hold all four ids with these types.
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.quote_user_name, "field 'userNameText'", TextView.class);
    target.screenNameText = Utils.findRequiredViewAsType(source, R.id.quote_screen_name, "field 'screenNameText'", TextView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.quote_body, "field 'bodyText'", TextView.class);
    target.thumbBlockView = Utils.findRequiredViewAsType(source, R.id.quote_thumb_block, "field 'thumbBlockView'", TweetThumbBlockView.class);
  }

  @Override
  public void unbind() {
    TweetQuoteBlockView target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userNameText = null;
    target.screenNameText = null;
    target.bodyText = null;
    target.thumbBlockView = null;
  }
}
