// Stand-in for MPAndroidChart (com.github.mikephil.charting): not served here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping;
    private float mGranularity = 1f;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    /**
     * The formatter is discarded, whereas the library uses it for labels.
     */
    public void setValueFormatter(IAxisValueFormatter formatter) {
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }
}
