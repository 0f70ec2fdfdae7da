package com.evdedor.android.ui.anims;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdedor.android.R;

/**
 * Grows a map marker image, size px square, from nothing at a screen point in 300 ms. The
 * image's bottom centre, the tip of the marker, is on the point. The view must sit in a
 * FrameLayout over the map.
 */
public class DBScaleAnimation extends Animation {

    private static final int DURATION = 300;

    private final int mSize;

    public DBScaleAnimation(ImageView imageView, Point at, int size) {
        imageView.setImageResource(R.drawable.map_marker);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        imageView.setX(at.x - size / 2f);
        imageView.setY(at.y - size);

        mSize = size;
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setScale(interpolatedTime, interpolatedTime, mSize / 2f, mSize);
    }
}
