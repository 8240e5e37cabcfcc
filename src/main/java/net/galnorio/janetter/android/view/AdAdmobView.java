/*
 * Ad view subclass that so far holds only a log tag.
 */
package net.galnorio.janetter.android.view;

public class AdAdmobView extends AdBaseView {

    private static final String logTag = AdAdmobView.class.getSimpleName();
}
