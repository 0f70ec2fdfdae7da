package com.evdedor.android.ui.anims;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;

/**
 * Moves a map marker image, size px square, from one screen point to another at 70 px a second,
 * the pace at which nearer markers wait before they appear. The image's bottom centre, the tip of
 * the marker, is on the point. The view must sit in a FrameLayout over the map.
 */
public class DBArrowAnimation extends Animation {

    private static final float SPEED = 70f;

    private final int mDx, mDy;

    public DBArrowAnimation(ImageView imageView, Point from, Point to, int size) {
        imageView.setImageResource(R.drawable.map_marker);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        imageView.setX(from.x - size / 2f);
        imageView.setY(from.y - size);

        mDx = to.x - from.x;
        mDy = to.y - from.y;
        setDuration((long) (DBUtils.getDistanceBetween(from, to) * 1000 / SPEED));
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(mDx * interpolatedTime, mDy * interpolatedTime);
    }
}
