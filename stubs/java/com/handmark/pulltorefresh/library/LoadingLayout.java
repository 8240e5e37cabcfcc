/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the row that tells the
 * user what a pull will do. An arrow indicator beside a line of text; the owner switches its state.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {

    static final int STATE_PULL = 0;
    static final int STATE_RELEASE = 1;
    static final int STATE_REFRESHING = 2;

    private final TextView indicatorView;
    private final ProgressBar progressView;
    private final TextView textView;

    private boolean indicatorShown = true;

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        indicatorView = new TextView(context);
        indicatorView.setText("\u2193");
        indicatorView.setPadding(0, 0, dp(8), 0);
        addView(indicatorView);

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressView.setVisibility(GONE);
        addView(progressView);

        textView = new TextView(context);
        textView.setPadding(dp(8), dp(8), dp(8), dp(8));
        addView(textView);

        setState(STATE_PULL);
    }

    public void setTextColor(int color) {
        indicatorView.setTextColor(color);
        textView.setTextColor(color);
    }

    void setIndicatorShown(boolean shown) {
        indicatorShown = shown;
        indicatorView.setVisibility(shown && progressView.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    /**
     * Here the labels are fixed English text and the arrow is a down or up arrow character. The
     * library's LoadingLayout instead reads its labels from string resources and rotates an arrow
     * image.
     */
    void setState(int state) {
        switch (state) {
            case STATE_RELEASE:
                indicatorView.setText("\u2191");
                textView.setText("Release to refresh");
                progressView.setVisibility(GONE);
                break;
            case STATE_REFRESHING:
                textView.setText("Loading\u2026");
                progressView.setVisibility(VISIBLE);
                indicatorView.setVisibility(GONE);
                return;
            default:
                indicatorView.setText("\u2193");
                textView.setText("Pull to refresh");
                progressView.setVisibility(GONE);
                break;
        }
        indicatorView.setVisibility(indicatorShown ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
