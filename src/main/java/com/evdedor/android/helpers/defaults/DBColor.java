/*
 * Holds the shared colour palette as ARGB ints, built once when the class loads; every colour has
 * alpha 255, so all are opaque.
 */
package com.evdedor.android.helpers.defaults;

import android.graphics.Color;

public class DBColor {
    /**
     * These fields are static but not final, so any code can reassign a colour, and every later
     * reader then sees the new value.
     */
    public static int
            RED = Color.argb(255, 231, 1, 1),
            Red2 = Color.argb(255, 223, 70, 70),
            Gold = Color.argb(255, 255, 215, 0),
            DKBlue = Color.argb(255, 0, 89, 169),
            Blue = Color.argb(255, 27, 76, 117),
            Blue2 = Color.argb(255, 59, 152, 194),
            LTBlue = Color.argb(255, 184, 217, 234),
            Green = Color.argb(255, 151, 199, 44),
            Green2 = Color.argb(255, 79, 203, 123),
            DKGray = Color.argb(255, 53, 53, 53),
            Gray = Color.argb(255, 144, 144, 144),
            Gray2 = Color.argb(255, 159, 159, 159),
            MidLTGray = Color.argb(255, 181, 181, 181),
            LTGray = Color.argb(255, 236, 237, 238);
}
