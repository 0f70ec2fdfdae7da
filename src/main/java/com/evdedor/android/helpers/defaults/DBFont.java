/*
 * Loads four typefaces from the app's assets into static fields. `init` must run before any view
 * reads them, because they stay null until it does.
 */
package com.evdedor.android.helpers.defaults;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class DBFont {

    public static Typeface Bold, Regular, Light, LightItalic;

    /**
     * `createFromAsset` throws if an asset cannot be read, so a renamed font file makes `init`
     * fail.
     */
    public static void init(Context context) {
        AssetManager assets = context.getAssets();
        Bold = Typeface.createFromAsset(assets, "fonts/SofiaProSoftBold.ttf");	// bold
        Regular = Typeface.createFromAsset(assets, "fonts/SofiaProSoftRegular.ttf");	// regular
        Light = Typeface.createFromAsset(assets, "fonts/SofiaProSoftLight.ttf");	// light
        LightItalic = Typeface.createFromAsset(assets, "fonts/SofiaProSoftLightItalic.ttf");	// light italic
    }
}
