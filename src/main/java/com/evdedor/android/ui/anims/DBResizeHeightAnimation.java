/*
 * Animates a view's height by rewriting its layout params on every frame. slideView builds one
 * with a fixed 300 ms duration and starts it on that same view.
 */
package com.evdedor.android.ui.anims;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the view's layout height from one value to another.
 */
public class DBResizeHeightAnimation extends Animation {

    private static final int DURATION = 300;

    private final View mView;
    private final int mFromHeight, mToHeight;

    public DBResizeHeightAnimation(View view, int fromHeight, int toHeight) {
        mView = view;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
    }

    /**
     * Starts a 300 ms resize of the view's height.
     */
    public static void slideView(View view, int fromHeight, int toHeight) {
        Animation animation = new DBResizeHeightAnimation(view, fromHeight, toHeight);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 0 to 200 at interpolatedTime 0.5 sets the height to 100; the int cast
        // truncates toward zero. requestLayout makes the new height take effect.
        mView.getLayoutParams().height = mFromHeight + (int) ((mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the animation system that the view's bounds change, not just its
        // drawing.
        return true;
    }
}
