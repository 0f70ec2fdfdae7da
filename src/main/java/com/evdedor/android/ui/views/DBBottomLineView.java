/*
 * A tab-like label drawn as a title with a coloured line under it, whose text and line colours
 * switch between a normal pair and a selected pair. Colours, text, text size and the starting
 * selection come from XML attributes in init, and setSelected applies the pair that matches the
 * state.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdedor.android.R;

public class DBBottomLineView extends FrameLayout {

    public boolean mSelected = false;
    private TextView mTitleTv;
    private TextView mBottomTv;
    private View mView;
    private String text;
    private int textSize;

    private int normalTextColor;
    private int normalLineColor;
    private int selectedTextColor;
    private int selectedLineColor;

    public DBBottomLineView(Context context) {
        super(context);
        init(context, null);
    }

    public DBBottomLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DBBottomLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_dbbottomline, this, true);
        mTitleTv = (TextView) mView.findViewById(R.id.titleTv);
        mBottomTv = (TextView) mView.findViewById(R.id.bottomTv);

        // Without XML attributes the colour fields keep their default of 0, which is fully
        // transparent, and the title text and size are never set.
        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DBBottomLineView);
            int colorGray = Color.argb(0xFF, 0xAA, 0xAA, 0xAA);
            int colorBlue = Color.argb(0xFF, 0x3B, 0x98, 0xC2);
            try {
                // Styleable indices 0 and 1 are the normal line and text colours and default to
                // gray; indices 3 and 4 are the selected pair and default to blue.
                normalTextColor = a.getColor(1, colorGray);
                normalLineColor = a.getColor(0, colorGray);
                selectedTextColor = a.getColor(4, colorBlue);
                selectedLineColor = a.getColor(3, colorBlue);
                mSelected = a.getBoolean(2, false);
                text = a.getString(5);
                // Read as a plain integer and applied in sp units, with a default of 18sp.
                textSize = a.getInteger(6, 18);
            }
            finally {
                a.recycle();
            }

            if(text == null)
                text = "";
            mTitleTv.setText(text);
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Applies the initial colours; without this call the view would show no colour until
            // setSelected is called from outside.
            setSelected(mSelected);

        }
    }

    /**
     * Overrides View.setSelected without calling super, so only the title colour and the line
     * colour change with selection.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        int textColor = selected ? selectedTextColor : normalTextColor;
        int lineColor = selected ? selectedLineColor : normalLineColor;
        mTitleTv.setTextColor(textColor);
        mBottomTv.setBackgroundColor(lineColor);
    }
}
