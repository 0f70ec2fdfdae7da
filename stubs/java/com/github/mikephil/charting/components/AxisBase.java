// Stand-in for MPAndroidChart (com.github.mikephil.charting): not served here.
// Axis settings are kept; the stand-in chart draws no axis, grid or labels.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase extends ComponentBase {

    private int mGridColor;
    private int mTextColor;
    private Typeface mTypeface;
    private float mTextSize = 10f;
    private boolean mDrawAxisLine = true;

    public void setLabelCount(int count) {
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }
}
