/*
 * Holds user-facing error texts, a push sender id and image size limits.
 */
package com.evdedor.android.helpers.defaults;

public class DBConstants {
    public static final String ERR_INVALID_IMAGE = "This image is not valid for uploading.",
            INVALID_SESSION = "invalid session",
            ERROR_VIDEO_PLAY = "Sorry, we are having a problem playing videos... please try again.";
    public static final String GCM_SENDERID = "YOUR_GCM_SENDER_ID";
    /**
     * 2097152 is 2 × 1024 × 1024. Both ints are not final.
     */
    public static int MAX_IMAGE_SIZE = 2000, MAX_IMAGE_BYTES = 2097152;// 2MB
}
