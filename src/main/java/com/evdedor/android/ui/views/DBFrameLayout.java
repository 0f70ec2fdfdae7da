/*
 * Clips the drawing of its children to a rounded rectangle as large as the view. The clip path is
 * rebuilt whenever the size changes (onSizeChanged) or the radius changes (setCornerRadius), and
 * dispatchDraw applies it around the children's drawing, so the path is current before each draw.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose children are clipped to a rounded rect of its own size.
 */
public class DBFrameLayout extends FrameLayout {

    private int mCornerRadius = 0;
    private Path mClipPath = new Path();

    public DBFrameLayout(Context context) {
        super(context);
    }

    public DBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The path is rebuilt at once from the current size; before the first layout that size is 0 by
     * 0, and onSizeChanged rebuilds it when the real size is known.
     */
    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    private void updateClipPath(int w, int h) {
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, w, h), mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A radius of 0 draws the children as a plain FrameLayout does.
        if (mCornerRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
