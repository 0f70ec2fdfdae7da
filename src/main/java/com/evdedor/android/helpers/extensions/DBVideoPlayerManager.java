/*
 * Keeps one DBVideoView playing at a time through the shared instance, stopping and suspending the
 * previous view before another starts.
 */
package com.evdedor.android.helpers.extensions;

import android.net.Uri;
import android.view.View;

import com.evdedor.android.ui.views.DBVideoView;

public class DBVideoPlayerManager {

    public static DBVideoPlayerManager shared = new DBVideoPlayerManager();

    private DBVideoView mVideoView = null;
    private String mVideoUrl = null;

    public void reset() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
        }
        mVideoUrl = null;
    }

    public void playIn(DBVideoView videoView, String videoUrl) {
        // Ignores null or empty input and a repeat of the same view and URL, so the current
        // playback isn't restarted.
        if (videoView != null && videoUrl != null && !videoUrl.isEmpty() && (videoView != mVideoView || !videoUrl.equals(mVideoUrl))) {
            reset();
            mVideoUrl = videoUrl;
            mVideoView = videoView;
            videoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(mVideoUrl));
            videoView.start();
        }
    }
}
