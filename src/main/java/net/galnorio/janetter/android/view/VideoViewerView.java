/*
 * A VideoView that turns touches into swipe and single-tap callbacks. onTouchEvent records
 * pointer-up times, clears the scroll totals on touch down and feeds every event to a
 * GestureDetector. The detector's listener sums scroll distances and reports fast single-finger
 * flings through dispatchFling. On touch up, handleTouchUp reports a vertical swipe from the
 * summed distance. A fast fling clears the totals when dispatched, so one gesture does not fire
 * twice.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import net.galnorio.janetter.android.util.FileLogger;

/**
 * VideoView that reports flings and single taps.
 */
public class VideoViewerView extends VideoView {
    private GestureDetector gestureDetector;
    private GestureListener gestureListener;

    /**
     * Flings that end within this many milliseconds of a pointer being lifted are ignored.
     */
    private static long FLING_DELAY_MS = 150; /* ms */

    private FlingListener flingListener;
    private SingleTapListener tapListener;

    /**
     * Event time of the last ACTION_POINTER_UP. MotionEvent times use the same uptime clock as
     * SystemClock.uptimeMillis, so onFling can subtract them.
     */
    private long lastTouchTime;

    // <- scroll detection
    private float totalDx = 0.0f;
    /**
     * Each onScroll distance is the previous position minus the current one. A positive total
     * therefore means the finger moved up or left since touch down.
     */
    private float totalDy = 0.0f;
    // -> scroll detection

    public VideoViewerView(final Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoViewerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initGestures(context, attrs, defStyle);
    }

    private GestureListener createGestureListener() {
        return new GestureListener();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            if (e1 != null && e2 != null) {
                // check number of fingers on the screen
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }

                long now = SystemClock.uptimeMillis();
                long delta = now - lastTouchTime;

                // ignore flings right after a pointer was lifted
                if (delta > FLING_DELAY_MS) {
                    dispatchFling(e1, e2, velocityX, velocityY);
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onSingleTap();
            }
            // Confirmed taps arrive only after the double-tap timeout has passed without a second
            // tap.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                resetScroll();
                return false;
            }

            // A multi-finger scroll discards the totals gathered so far.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                resetScroll();
                return false;
            }

            // accumulate movements to detect large moves
            FileLogger.verboseFormat("onScroll add X=%f Y=%f", distanceX, distanceY);
            accumulateX(distanceX);
            accumulateY(distanceY);

            return false;
        }
    }

    public void setFlingListener(FlingListener aFlingListener) {
        flingListener = aFlingListener;
    }

    public void setSingleTapListener(SingleTapListener l) {
        tapListener = l;
    }

    private void initGestures(final Context context, final AttributeSet attrs, final int defStyle) {
        gestureListener = createGestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
    }

    private void dispatchFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flingListener == null) {
            // no listener, do nothing
            return;
        }

        float absVelX = Math.abs(velocityX);
        float absVelY = Math.abs(velocityY);

        float max = Math.max(absVelX, absVelY);
        // Example: velocities (1500, -2500) give a maximum of 2500, which is vertical and
        // negative, so onSwipeUp fires. At (1500, 1800) nothing happens.
        if (max < 2000) {
            return;
        }
        // This runs inside the detector's handling of ACTION_UP, before handleTouchUp. Clearing
        // here leaves zeros there, so no second swipe fires for the same gesture.
        resetScroll();

        FileLogger.verbose("fireFlingEvent: absVelX=" + absVelX + ", absVelY: " + absVelY + ", velocityY=" + velocityY);
        if (absVelX > absVelY) {
            if (velocityX >= 0) {
                flingListener.onSwipeRight();
            } else {
                flingListener.onSwipeLeft();
            }
        } else {
            if (velocityY >= 0) {
                flingListener.onSwipeDown();
            } else {
                flingListener.onSwipeUp();
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_POINTER_UP) {
            // save this time to prevent very quick fling detection
            lastTouchTime = event.getEventTime();
        }

        // Each gesture starts its distance totals from zero.
        if (action == MotionEvent.ACTION_DOWN) {
            resetScroll();
        }

        // handle events on gesture controller
        gestureDetector.onTouchEvent(event);

        // catch up events we need
        switch (action) {
            case MotionEvent.ACTION_UP: {
                return handleTouchUp(event);
            }


            default: {
                // Returning true for every event except ACTION_UP keeps this view receiving the
                // rest of the gesture.
                return true;
            }
        }
    }

    private boolean handleTouchUp(MotionEvent event) {
        final float currentX = totalDx;
        final float currentY = totalDy;

        FileLogger.verboseFormat("onUp current X=%f Y=%f", currentX, currentY);

        // if the total movement is more towards the Y axis, we will process the up event as fling
        boolean doFling = Math.abs(currentX) < Math.abs(currentY);

        // y move is also important
        doFling &= Math.abs(currentY) > 300;

        if (doFling) {
            if (flingListener != null) {
                if (currentY >= 0) {
                    flingListener.onSwipeUp();
                } else {
                    flingListener.onSwipeDown();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private void resetScroll() {
        totalDx = 0.0f;
        totalDy = 0.0f;
    }

    private void accumulateX(float distanceX) {
        totalDx += distanceX;
    }

    private void accumulateY(float distanceY) {
        totalDy += distanceY;
    }

    public interface FlingListener {
        void onSwipeUp();

        void onSwipeDown();

        void onSwipeRight();

        void onSwipeLeft();
    }

    public interface SingleTapListener {
        void onSingleTap();
    }
}
