package com.evdedor.android.helpers.others;

import android.content.Context;

import com.evdedor.android.helpers.defaults.DBResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader for the older screens. All instances share one configuration, so they
 * share its caches and threads.
 */
public class MyImageLoader extends ImageLoader {

    private static ImageLoaderConfiguration sConfig;

    public MyImageLoader(Context context) {
        if (sConfig == null)
            sConfig = ImageLoaderConfiguration.createDefault(context.getApplicationContext());
        init(sConfig);
    }

    /**
     * Rounded with radius 200 px, which turns profile photos of up to 400 px into circles.
     */
    public static DisplayImageOptions roundProfileImageOption() {
        return roundProfileImageOption(200);
    }

    /**
     * Cached in memory and on disc, corners rounded by radius px (0 keeps them square). A missing
     * or failed photo shows the default user picture.
     */
    public static DisplayImageOptions roundProfileImageOption(int radius) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(DBResource.userPicSmall)
                .showImageOnFail(DBResource.userPicSmall)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }
}
