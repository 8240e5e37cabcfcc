package net.galnorio.janetter.android.view;

/**
 * Ad view subclass that so far holds only a log tag.
 */
public class AdDfpView extends AdBaseView {

    private static final String logTag = AdDfpView.class.getSimpleName();
}
