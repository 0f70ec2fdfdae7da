/*
 * Hands every touch on the view to one GestureDetector, whose callbacks turn a tap or a mostly
 * vertical fling into the overridable hooks. onTouch returns the detector's answer, so the view
 * consumes a touch only when a callback claims it.
 */
package com.evdedor.android.ui.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into vertical swipes and single taps. Subclasses override the ones they
 * need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum distance in pixels and speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming; returning false
                // here would mean no tap or fling is ever seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                return true;
            }

            /**
             * A fling at least 100 px long and 100 px/s fast, more vertical than horizontal.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector may report a fling without its starting down event; such a fling is
                // ignored.
                if (e1 == null) return false;
                float dy = e2.getY() - e1.getY();
                // Example: dy = -150, dx = 40, velocityY = -800 passes every test and counts as a
                // swipe up; dy = 80 is too short, and dy = 150 with dx = 200 is mostly horizontal,
                // so both are rejected.
                if (Math.abs(dy) <= Math.abs(e2.getX() - e1.getX()) || Math.abs(dy) < SWIPE_THRESHOLD
                        || Math.abs(velocityY) < SWIPE_VELOCITY_THRESHOLD)
                    return false;
                if (dy < 0) onSwipeUp();
                else onSwipeDown();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSingleTap() {
    }
}
