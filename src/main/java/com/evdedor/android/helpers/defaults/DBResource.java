/*
 * Keeps the drawable ids for the default user pictures and the image placeholder in one place.
 */
package com.evdedor.android.helpers.defaults;

import com.evdedor.android.R;

public class DBResource {
    public static int
            userPicBig = R.drawable.male,
            userPicSmall = R.drawable.male_small,
            dubyPlaceholder = R.drawable.img_loading_big;
}
