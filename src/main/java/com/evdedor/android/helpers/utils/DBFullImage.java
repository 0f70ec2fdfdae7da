/*
 * Animates an image view from a thumbnail's on-screen rectangle to its own laid-out place and
 * back. zoomImageFromThumb measures both rectangles, fits the start one to the target's aspect
 * ratio, hides the thumb and calls animate forward. It also installs a tap listener that calls
 * animate in reverse and then shows the thumb again. animate runs X, Y and both scales together,
 * so the two directions move in the same way.
 */
package com.evdedor.android.helpers.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zooms a thumbnail into a full-screen image view that already holds the image; a tap on the full
 * image zooms it back and hides it.
 */
public class DBFullImage {

    private static final int DURATION = 300;

    public static void zoomImageFromThumb(final View thumbView, final ImageViewTouch expandedView) {
        // Bounds of the thumb and of the full view, in the coordinates of the full view's parent.
        final Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        ((View) expandedView.getParent()).getGlobalVisibleRect(finalBounds, globalOffset);
        // Subtracting the parent's global offset puts both rectangles in the parent's coordinates,
        // which are the ones View.X and View.Y use.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // The start bounds are widened (or heightened) to the full view's aspect ratio, so the
        // image scales evenly.
        final float startScale;
        // Example: a 1080x1920 target (ratio 0.5625) and a 200x100 thumb (ratio 2) take the else
        // branch. startScale is then 200/1080 ≈ 0.185, and the thumb's height grows by (0.185*1920
        // - 100)/2 ≈ 127 px on each side.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            int delta = (int) ((startScale * finalBounds.width() - startBounds.width()) / 2);
            startBounds.left -= delta;
            startBounds.right += delta;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            int delta = (int) ((startScale * finalBounds.height() - startBounds.height()) / 2);
            startBounds.top -= delta;
            startBounds.bottom += delta;
        }

        // The thumb only turns transparent, so its layout stays and the reverse zoom can bring it
        // back.
        thumbView.setAlpha(0f);
        expandedView.setVisibility(View.VISIBLE);
        // A top-left pivot keeps the scaled view's top-left corner at X and Y, so position plus
        // scale map one rectangle onto the other.
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);
        animate(expandedView, startBounds.left, finalBounds.left, startBounds.top, finalBounds.top, startScale, 1f, null);

        expandedView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // The listener is cleared first, so a second tap during the shrink does not start
                // another animation.
                expandedView.setSingleTapListener(null);
                // The shrink starts from the current position and scale, so it runs smoothly even
                // if the zoom-in is still running.
                animate(expandedView, expandedView.getX(), startBounds.left, expandedView.getY(), startBounds.top,
                        expandedView.getScaleX(), startScale, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                thumbView.setAlpha(1f);
                                // The full view is hidden only after the shrink ends, once the
                                // thumb is visible again.
                                expandedView.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    private static void animate(View view, float fromX, float toX, float fromY, float toY, float fromScale, float toScale,
                                AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.X, fromX, toX))
                .with(ObjectAnimator.ofFloat(view, View.Y, fromY, toY))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        if (listener != null) set.addListener(listener);
        set.start();
    }
}
