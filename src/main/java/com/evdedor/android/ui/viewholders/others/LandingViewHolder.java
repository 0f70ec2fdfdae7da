/*
 * Binds one landing-list item to a reused row: either a looping, initially muted video with a
 * tap-to-toggle volume icon, or a hidden player when the item has no video, plus an optional image
 * loaded with Picasso. The constructor caches the child views and the activity's Picasso tag, and
 * fillContent is then called once per item. The player is set up only when visibleTriplet is 0.
 * The prepared listener and the volume click listener share mCurrentMediaPlayer and isMuted, which
 * hold the live player and its mute state.
 */
package com.evdedor.android.ui.viewholders.others;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDeviceAudio;
import com.evdedor.android.helpers.others.MyVideoView;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.squareup.picasso.Picasso;

public class LandingViewHolder {
    private String TAG = LandingViewHolder.class.getName();
    public MyVideoView mVideoView;
    private Context mContext;
    private String mPicassoTag;
    private ImageView mPhotoIv;
    private ImageView mVolumeControl;
    private ProgressBar mProgressBar;
    /**
     * Starts true to match the muted state the prepared listener puts on every new player.
     */
    private boolean isMuted = true;
    /**
     * Stays null until the first onPrepared, so taps on the volume icon before then do nothing.
     */
    private MediaPlayer mCurrentMediaPlayer;

    public LandingViewHolder(Context context, View v) {
        mContext = context;
        // The context must be a DBBaseActivity or this cast throws; the tag groups this row's
        // Picasso requests under the activity's tag.
        mPicassoTag = ((DBBaseActivity) context).picassoTag;

        // For Video DubyPlay Page
        mVideoView = (MyVideoView) v.findViewById(R.id.duby_video);
        mPhotoIv = (ImageView) v.findViewById(R.id.duby_image);
        mProgressBar = (ProgressBar) v.findViewById(R.id.landing_progressbar);
        mVolumeControl = (ImageView) v.findViewById(R.id.videoVolumeControl);
    }

    public void fillContent(LLandingArrayAdapter.Duby item, int visibleTriplet) {

        final String videoURL = item.getDubyVideo();

        // A video flag without a URL is treated like a plain image item, so every video control is
        // hidden.
        if( !item.isVideo() || videoURL == null ) {

            mVolumeControl.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            if(visibleTriplet == 0) {
                DBDeviceAudio.getInstance().resumeExternalPlay(mContext);
            }
        }
        else {
            // Only the item at position 0 gets a player; for other positions the video views keep
            // whatever visibility earlier binds left on this reused holder.
            if(visibleTriplet == 0) {
                DBDeviceAudio.getInstance().setExternalPlayingStatus();
                mVolumeControl.setVisibility(View.VISIBLE);
                mVolumeControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling flips isMuted first and then sets the volume to match, so the
                        // icon and the real volume stay in step.
                        if(mCurrentMediaPlayer != null) {
                            isMuted = !isMuted;
                            if (!isMuted) {
                                mCurrentMediaPlayer.setVolume(1.0F, 1.0F);
                                mVolumeControl.setImageDrawable(v.getResources().getDrawable(R.drawable.volume_icon));
                            } else {
                                mCurrentMediaPlayer.setVolume(0.0f, 0.0f);
                                mVolumeControl.setImageDrawable(v.getResources().getDrawable(R.drawable.muted_icon));
                            }
                        }
                    }
                });
                mVideoView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);

                // Autoplay current video
                mVideoView.setVideoURI(Uri.parse(videoURL));

                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d(TAG, "Video Play onPrepared");
                        // Stored so the volume listener, created earlier, can reach the player
                        // once it exists.
                        mCurrentMediaPlayer = mp;
                        mProgressBar.setVisibility(View.GONE);

                        mp.setLooping(true);
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        mp.setVolume(0.0F, 0.0F);
                        // Every re-prepare starts muted again, so isMuted is reset here to keep
                        // the next tap unmuting.
                        isMuted = true;
                        mVolumeControl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.muted_icon));
                        mp.start();
                    }
                });

                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(TAG, "Video Play onCompletion");
                    }
                });

                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(TAG, "Video Play onError");
                        DBAlert.showToast(mContext, "Sorry, we are having a problem playing videos... please try again.");
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog of its own and does not go on to call the completion listener.
                        return true;
                    }
                });
            }
        }

        // An image is loaded only when the URL is non-null and non-empty.
        if(item.duby_image != null && !item.duby_image.isEmpty()) {
            mPhotoIv.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(item.duby_image).tag(mPicassoTag).into(mPhotoIv);
        }
    }
}
