// Stand-in for MPAndroidChart (com.github.mikephil.charting): not served here.
// A line's entries and its style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private float mLineWidth = 1f;
    private int mColor = Color.BLUE;
    private boolean mDrawFilled;
    private int mFillColor = Color.BLUE;
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    public List<Entry> getEntries() { return mEntries; }
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public float getLineWidth() { return mLineWidth; }
    public int getColor() { return mColor; }
    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public int getFillColor() { return mFillColor; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setColor(int color) { mColor = color; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setFillColor(int color) { mFillColor = color; }
    /**
     * Stored only; circles and value labels are never drawn, although the library draws both by
     * default.
     */
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
}
