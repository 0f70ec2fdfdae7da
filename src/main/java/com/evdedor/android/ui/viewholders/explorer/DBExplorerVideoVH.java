/*
 * An explorer cell that can play a muted, looping video preview over the base holder's content.
 * The DBVideoView starts hidden. DBExplorerVH calls playVideoPreviewOf to start playback through
 * the shared DBVideoPlayerManager and calls stopVideoPreview to halt it, and each rebind through
 * setStats stops any running preview.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBVideoPlayerManager;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.views.DBVideoView;

public class DBExplorerVideoVH extends DBExplorerBaseVH {
    private DBVideoView mVideoView;

    public DBExplorerVideoVH(Context context, View v) {
        super(context, v);

        mVideoView = v.findViewById(R.id.previewVideoView);
        mVideoView.setVisibility(View.GONE);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                /* mute the player */
                mediaPlayer.setVolume(0, 0);
                // Looping keeps the preview running until stopVideoPreview is called, and the
                // scaling mode fills the view by cropping rather than letterboxing.
                mediaPlayer.setLooping(true);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setVolume(0, 0);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.d("VideoError", "ExplorerVideoVH: " + what + " " + extra);
                // Returning true marks the error as handled, so the video view shows no error
                // dialog of its own; the codes are only logged.
                return true;
            }
        });
    }

    @Override
    public void setStats(DBLiveStats stat, int[] imageSize) {
        super.setStats(stat, imageSize);

        stopVideoPreview();
    }

    void playVideoPreviewOf(DBLiveStats stat) {
        DBVideoPlayerManager.shared.playIn(mVideoView, stat.videoPreviewUrl);
    }

    void stopVideoPreview() {
        mVideoView.stopPlayback();
        mVideoView.suspend();
        mVideoView.setVisibility(View.GONE);
    }
}
