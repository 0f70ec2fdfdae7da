// Stand-in for com.hs.image.ImageIntentHandler (image picking helper): not served here.
// Only its ImagePair holder is used.
package com.hs.image;

import android.widget.ImageView;

public class ImageIntentHandler {

    public static class ImagePair {
        public final ImageView imageView;
        public final String imagePath;

        public ImagePair(ImageView imageView, String imagePath) {
            this.imageView = imageView;
            this.imagePath = imagePath;
        }
    }
}
