// Stand-in for the ffmpeg wrapper library com.github.kohiyadav.libffmpeg (not served here).
package com.github.kohiyadav.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
