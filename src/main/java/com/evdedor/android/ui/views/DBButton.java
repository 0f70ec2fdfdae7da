/*
 * A Button that swaps its typeface for one of the app's DBFont faces, chosen by the style left by
 * the superclass constructor: bold gets Bold, normal gets Regular, italic gets Light, and any
 * other style, such as bold italic, gets Regular.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.evdedor.android.helpers.defaults.DBFont;

public class DBButton extends Button{

    public DBButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DBButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Read after super() has applied any XML textStyle; a null typeface counts as NORMAL.
        Typeface origType = this.getTypeface();

        int style = origType != null ? origType.getStyle() : Typeface.NORMAL;
        // set the font
        if (style == Typeface.BOLD) {
            this.setTypeface(DBFont.Bold);
        } else if (style == Typeface.NORMAL) {
            this.setTypeface(DBFont.Regular);
        } else if (style == Typeface.ITALIC) {
            // italic is shown with the light font
            this.setTypeface(DBFont.Light);
        }
        else {
            this.setTypeface(DBFont.Regular);
        }
    }
}
