/*
 * Connects ImageViewerActivity's view fields to the views in its layout and disconnects them
 * again. The constructor looks up each ID under the source view and assigns the matching field,
 * and unbind nulls those same fields. ButterKnife.bind in the activity creates an instance of it.
 */
package net.galnorio.janetter.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.view.ImageViewPager;

public class ImageViewerActivity_ViewBinding implements Unbinder {
    private ImageViewerActivity activity;

    public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
        activity = target;

        // The required lookups throw IllegalStateException naming the field when an ID is absent
        // or has the wrong type, so a layout missing any of these views fails at bind time.
        target.pager = Utils.findRequiredViewAsType(source, R.id.image_pager, "field 'pager'", ImageViewPager.class);
        target.mHeader = Utils.findRequiredView(source, R.id.image_viewer_header, "field 'mHeader'");
        target.mUserNameLabel = Utils.findRequiredViewAsType(source, R.id.image_viewer_user_name, "field 'mUserNameLabel'", TextView.class);
        target.mTweetLabel = Utils.findRequiredViewAsType(source, R.id.image_viewer_text, "field 'mTweetLabel'", TextView.class);
        target.mFooter = Utils.findRequiredView(source, R.id.image_viewer_footer, "field 'mFooter'");
        target.mActionSaveBtn = Utils.findRequiredViewAsType(source, R.id.image_viewer_save_btn, "field 'mActionSaveBtn'", ImageButton.class);
        target.mActionLinkBtn = Utils.findRequiredViewAsType(source, R.id.image_viewer_link_btn, "field 'mActionLinkBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        ImageViewerActivity target = activity;
        // A second unbind throws, because the first one cleared the stored activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.pager = null;
        target.mHeader = null;
        target.mUserNameLabel = null;
        target.mTweetLabel = null;
        target.mFooter = null;
        target.mActionSaveBtn = null;
        target.mActionLinkBtn = null;
    }
}
