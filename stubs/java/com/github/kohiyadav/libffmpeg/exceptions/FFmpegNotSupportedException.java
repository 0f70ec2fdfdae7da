// Stand-in for the ffmpeg wrapper library com.github.kohiyadav.libffmpeg (not served here).
package com.github.kohiyadav.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
