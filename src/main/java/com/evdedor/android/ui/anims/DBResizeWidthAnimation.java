package com.evdedor.android.ui.anims;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks the view's layout width from mStartWidth (its width when built, unless set)
 * to the target width.
 */
public class DBResizeWidthAnimation extends Animation {

    public int mStartWidth;
    private final int mWidth;
    private final View mView;

    public DBResizeWidthAnimation(View view, int width) {
        mView = view;
        mWidth = width;
        mStartWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().width = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
