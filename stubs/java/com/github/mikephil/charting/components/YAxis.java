// Stand-in for MPAndroidChart (com.github.mikephil.charting): not served here.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private Float mAxisMinimum;
    private boolean mDrawZeroLine;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /** The minimum set with setAxisMinimum, or null when the data decides it. */
    public Float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
