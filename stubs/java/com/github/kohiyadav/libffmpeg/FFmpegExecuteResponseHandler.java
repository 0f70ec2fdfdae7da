// Stand-in for the ffmpeg wrapper library com.github.kohiyadav.libffmpeg (not served here).
package com.github.kohiyadav.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    void onStart();

    void onFinish();

    /** Receives the whole output of the command. */
    void onSuccess(String message);

    /** Receives each output line as it is written. */
    void onProgress(String message);

    /** Receives the whole output of the command, or the error that kept it from running. */
    void onFailure(String message);
}
