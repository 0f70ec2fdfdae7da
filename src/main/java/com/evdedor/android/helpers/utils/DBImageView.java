package com.evdedor.android.helpers.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DBImageView {

    /**
     * Loads the url with Picasso, showing the placeholder meanwhile. An empty url shows only the
     * placeholder. An empty tag loads untagged; a width or height of 0 keeps the image size,
     * otherwise it is resized and center-cropped.
     */
    public static void setImage(Context context, ImageView imageView, String url, String picassoTag, int width, int height, int placeholderResId) {
        Picasso picasso = Picasso.with(context);
        if (url == null || url.isEmpty()) {
            picasso.cancelRequest(imageView);
            imageView.setImageResource(placeholderResId);
            return;
        }

        RequestCreator request = picasso.load(url).placeholder(placeholderResId);
        if (picassoTag != null && !picassoTag.isEmpty()) request.tag(picassoTag);
        if (width > 0 && height > 0) request.resize(width, height).centerCrop();
        request.into(imageView);
    }
}
