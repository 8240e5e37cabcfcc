package net.galnorio.janetter.android.view;

import android.widget.FrameLayout;

/**
 * Abstract FrameLayout base shared by the ad view classes.
 */
public abstract class AdBaseView extends FrameLayout {

    protected AdBaseView() {
        // Builds the view with a null Context.
        super(null);
    }
}
