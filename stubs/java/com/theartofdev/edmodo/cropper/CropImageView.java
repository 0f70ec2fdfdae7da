// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), not served here.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE
    }
}
