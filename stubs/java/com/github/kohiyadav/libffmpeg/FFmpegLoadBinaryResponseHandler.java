// Stand-in for the ffmpeg wrapper library com.github.kohiyadav.libffmpeg (not served here).
package com.github.kohiyadav.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

    void onStart();

    void onFinish();

    void onSuccess();

    void onFailure();
}
