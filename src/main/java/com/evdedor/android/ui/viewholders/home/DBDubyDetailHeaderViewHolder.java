/*
 * Binds the header of the duby detail screen: image, share and comment counts, location, creator,
 * description, vote and favorite states, and an inline video played through LibVLC on a
 * SurfaceView. The constructor inflates the surface, routes most taps to the detail fragment and
 * creates the player. setDuby then loads the video URL and installs an event listener that hides
 * the placeholder, scales the video to fill the surface and loops it. The mute flag is shared by
 * the volume button, setDuby and the Playing event through manageMutedStatus. The owner must call
 * releasePlayer to free the native player.
 */
package com.evdedor.android.ui.viewholders.home;

import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.ui.views.DBTextView;
import com.evdedor.android.ui.views.DBUserSimpleView;
import com.evdedor.android.ui.views.DBVoteView;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class DBDubyDetailHeaderViewHolder extends RecyclerView.ViewHolder implements IVLCVout.Callback
{
    // Member variables
    private LibVLC mLibVLC;
    private MediaPlayer videoMediaPlayerVLC;
    /**
     * Surface size in pixels used for scaling. Zero means the surface had not been laid out when
     * it was read.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    /**
     * Every bind starts muted; only the volume button turns sound on.
     */
    private boolean isMuted = true;
    private Fragment mFragment;

    private ImageView mDubyImageView;
    private ProgressBar mLoadingProgressBar;
    private SurfaceView mVideoSurface;
    private final ImageView mVolumeControl;

    private TextView mSharesCountTextView;
    private TextView mLocationTextView;
    private DBUserSimpleView mDubyUserView;
    private TextView mUsernameTextView;
    private DBTextView mDescriptionTextView;
    private TextView mCommentsCountTextView;
    private TextView mCommentsCountTextView2;
    private LinearLayout mVotesLinearLayout;
    private ImageView mFavoriteImageView;


    public DBDubyDetailHeaderViewHolder(final Fragment fragment, View itemView)
    {
        super(itemView);

        mFragment = fragment;
        mDubyImageView = itemView.findViewById(R.id.dubyImageView);
        final FrameLayout frameContainer = itemView.findViewById(R.id.frame_container);
        mLoadingProgressBar = itemView.findViewById(R.id.loadingProgressBar);
        mSharesCountTextView = itemView.findViewById(R.id.sharesCountTextView);
        mLocationTextView = itemView.findViewById(R.id.locationTextView);
        mDubyUserView = itemView.findViewById(R.id.dubyUserView);
        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mCommentsCountTextView = itemView.findViewById(R.id.commentsCountTextView);
        mCommentsCountTextView2 = itemView.findViewById(R.id.commentsCountTextView2);
        mVotesLinearLayout = itemView.findViewById(R.id.votesLinearLayout);
        mFavoriteImageView = itemView.findViewById(R.id.favoriteImageView);


        // The stub must be inflated before createPlayer runs, because the player attaches its
        // output to this surface.
        ViewStub stub = itemView.findViewById(R.id.surface_stub);
        mVideoSurface = (SurfaceView) stub.inflate();

        // set click listener
        itemView.findViewById(R.id.putoutLinearLayout).setOnClickListener((DBDubyDetailFragment) fragment);
        // Like the footer, these casts require the fragment to be a DBDubyDetailFragment.
        itemView.findViewById(R.id.passLinearLayout).setOnClickListener((DBDubyDetailFragment) fragment);
        itemView.findViewById(R.id.commentsImageView).setOnClickListener((DBDubyDetailFragment) fragment);
        itemView.findViewById(R.id.shareWithImageView).setOnClickListener((DBDubyDetailFragment) fragment);
        itemView.findViewById(R.id.moreImageView).setOnClickListener((DBDubyDetailFragment) fragment);
        itemView.findViewById(R.id.sharesCountTextView).setOnClickListener((DBDubyDetailFragment) fragment);
        itemView.findViewById(R.id.addetailsImageView).setOnClickListener((DBDubyDetailFragment) fragment);
        mFavoriteImageView.setOnClickListener((DBDubyDetailFragment) fragment);

        mVolumeControl = itemView.findViewById(R.id.videoVolumeControl);
        mVolumeControl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps are ignored until a player exists.
                if (videoMediaPlayerVLC == null)
                    return;

                // The flag is flipped first and then applied, so the icon and the volume always
                // match the new state.
                isMuted = !isMuted;
                manageMutedStatus();
            }
        });


        createPlayer();
    }



    
    /**
     * Does nothing when no library instance exists. Playback is stopped and the callback and views
     * are detached before the player and the library are released. The window size is reset so no
     * stale dimensions survive. The detail screen calls it when it is destroyed.
     */
    public void releasePlayer()
    {
        if (mLibVLC == null)
            return;

        videoMediaPlayerVLC.stop();
        final IVLCVout vout = videoMediaPlayerVLC.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        videoMediaPlayerVLC.release();
        mLibVLC.release();
        mLibVLC = null;

        mWindowWidth = 0;
        mWindowHeight = 0;
    }


    /**
     * Releasing first means a repeated call replaces the library and player instead of leaving an
     * older pair attached to the surface. The "-vvv" argument is the VLC option for verbose
     * logging.
     */
    public void createPlayer()
    {
        releasePlayer();

        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        mLibVLC = new LibVLC(mVideoSurface.getContext(), args);
        videoMediaPlayerVLC = new MediaPlayer(mLibVLC);

        final IVLCVout vout = videoMediaPlayerVLC.getVLCVout();
        // Attaching the surface and registering this holder as callback lets onSurfacesDestroyed
        // pause playback when the surface goes away.
        vout.setVideoView(mVideoSurface);
        vout.attachViews();
        vout.addCallback(this);
    }


    @Override
    public void onSurfacesCreated(IVLCVout vout)
    {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout)
    {
        // Pauses rather than stops, and leaves the loaded media in place.
        videoMediaPlayerVLC.pause();
    }


    /**
     * Requires a non-null player. Muted means volume 0 and the muted icon; otherwise it is volume
     * 100 and the volume icon.
     */
    private void manageMutedStatus()
    {
        if (isMuted)
        {
            videoMediaPlayerVLC.setVolume(0);
            mVolumeControl.setImageDrawable(mVolumeControl.getContext().getResources().getDrawable(R.drawable.muted_icon));
        }
        else
        {
            videoMediaPlayerVLC.setVolume(100);
            mVolumeControl.setImageDrawable(mVolumeControl.getContext().getResources().getDrawable(R.drawable.volume_icon));
        }
    }



    public void setDuby(DBDuby duby)
    {
        // The still image stays visible until the Opening or Playing event hides it, or stays for
        // good when there is no video.
        DBImageView.setImage(mFragment.getContext(), mDubyImageView, duby.imageUrl, "", 0, 0, DBResource.dubyPlaceholder);

        mSharesCountTextView.setText(DBUtils.getCommaSeparateString(duby.numUsersSharedTo));
        mLocationTextView.setText(duby.location);
        mDubyUserView.setUser(duby.createdBy);
        mUsernameTextView.setText(duby.createdBy.username);
        mDescriptionTextView.setSpanText(duby.description);

        // show the number of comments
        String commentCountString = "(" + duby.commentsCount + ") Recent Comments";
        mCommentsCountTextView.setText(commentCountString);

        // A zero count leaves this badge empty instead of showing "0". A count of 5 shows "5".
        String commentCount = duby.commentsCount == 0 ? "" : "" + duby.commentsCount;
        mCommentsCountTextView2.setText(commentCount);



        // These sizes, captured at bind time and re-read on the Playing event if still zero, drive
        // the scale computed on the Playing event.
        mWindowWidth = mVideoSurface.getWidth();
        mWindowHeight = mVideoSurface.getHeight();

        // play the video
        if (duby.videoUrl != null && !duby.videoUrl.isEmpty())
        {
            // The size read above may be zero if the surface has not been laid out yet. The
            // Playing event corrects it in that case.
            videoMediaPlayerVLC.getVLCVout().setWindowSize(mWindowWidth, mWindowHeight);


            final Media media = new Media(mLibVLC, Uri.parse(duby.videoUrl));
            videoMediaPlayerVLC.setMedia(media);
            // Each bind installs a new listener, replacing the previous one, so events only act on
            // the current duby.
            videoMediaPlayerVLC.setEventListener(new MediaPlayer.EventListener()
            {
                @Override
                public void onEvent(MediaPlayer.Event event)
                {

                    switch (event.type)
                    {
                        // Opening already swaps the placeholder and spinner for the volume button.
                        case MediaPlayer.Event.Opening:
                            mDubyImageView.setVisibility(View.GONE);
                            mLoadingProgressBar.setVisibility(View.GONE);
                            mVolumeControl.setVisibility(View.VISIBLE);
                            break;
                        case MediaPlayer.Event.Playing:
                            mDubyImageView.setVisibility(View.GONE);
                            mLoadingProgressBar.setVisibility(View.GONE);

                            // With no video track the handler returns early, so neither the scale
                            // nor the mute state is applied for this event.
                            final Media.VideoTrack videoTrack = videoMediaPlayerVLC.getCurrentVideoTrack();
                            if (videoTrack == null)
                            {
                                return;
                            }

                            // A track rotated by a quarter turn is displayed with width and height
                            // exchanged.
                            final boolean videoSwapped = videoTrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                                    || videoTrack.orientation == Media.VideoTrack.Orientation.RightTop;

                            int videoWidth = videoTrack.width;
                            int videoHeight = videoTrack.height;

                            if (videoSwapped)
                            {
                                int swap = videoWidth;
                                videoWidth = videoHeight;
                                videoHeight = swap;
                            }
                            // A non-square sample aspect ratio stretches the width. For example,
                            // width 720 with sarNum 4 and sarDen 3 becomes 720 * 4 / 3 = 960.
                            if (videoTrack.sarNum != videoTrack.sarDen)
                                videoWidth = videoWidth * videoTrack.sarNum / videoTrack.sarDen;


                            if (mWindowWidth == 0 || mWindowHeight == 0)
                            {
                                mWindowWidth = mVideoSurface.getWidth();
                                mWindowHeight = mVideoSurface.getHeight();
                                videoMediaPlayerVLC.getVLCVout().setWindowSize(mWindowWidth, mWindowHeight);
                            }

                            // The scale fills the window and crops the overflow. For example, a
                            // 1080x1920 window (ratio 0.5625) and a 1280x720 video (ratio 1.78)
                            // give windowAR < videoAR. The scale is then 1920 / 720 = 2.67, so the
                            // height fits and the width overflows. A wider window scales by width
                            // instead.
                            float videoAR = (float) videoWidth / videoHeight;
                            float windowAR = (float) mWindowWidth / mWindowHeight;
                            float scale = windowAR >= videoAR ? (float) mWindowWidth / videoWidth : (float) mWindowHeight / videoHeight;


                            videoMediaPlayerVLC.setScale(scale);
                            // Clears any forced aspect ratio, so the scale set above alone decides
                            // the displayed size.
                            videoMediaPlayerVLC.setAspectRatio(null);

                            // Applies the current mute choice again once playback has actually
                            // started.
                            manageMutedStatus();
                            break;
                        case MediaPlayer.Event.Paused:
                            break;
                        // Stopping and playing again on end of media loops the video from its
                        // start.
                        case MediaPlayer.Event.EndReached:
                            videoMediaPlayerVLC.stop();
                            videoMediaPlayerVLC.play();
                            break;
                        // Only logs and shows a toast; the views stay as they were.
                        case MediaPlayer.Event.EncounteredError:
                            Log.e("VideoError", "DBDubyDetailHeaderViewHolder: Error playing video");
                            DBAlert.showToast(mFragment.getContext(), "Sorry, we are having a problem playing videos... please try again.");
                            break;
                        case MediaPlayer.Event.Buffering:
                        case MediaPlayer.Event.MediaChanged:
                        default:
                            break;
                    }
                }
            });


            // The player holds its own reference to the media it was given, so the local reference
            // is released here.
            media.release();


            // Each new video starts muted, whatever the button was set to for the previous bind.
            videoMediaPlayerVLC.setVolume(0);
            isMuted = true;
            manageMutedStatus();
            videoMediaPlayerVLC.play();
        }
        else
        {
            // Without a video URL only the still image is shown.
            mVideoSurface.setVisibility(View.GONE);
            mLoadingProgressBar.setVisibility(View.GONE);
        }


        // show Add Details button for businesses
        boolean isBusiness = DBUser.getCurUser().isBiz && duby.createdBy.id.equals(DBUser.getCurUser().id);
        itemView.findViewById(R.id.addetailsImageView).setVisibility(isBusiness ? View.VISIBLE : View.GONE);

        // show heart if it's not mine
        mFavoriteImageView.setVisibility(duby.createdBy.isMe() ? View.GONE : View.VISIBLE);
    }




    /**
     * A null status means the vote is not known yet. The vote area is dimmed to 50% and the method
     * returns.
     */
    public void setVoteStatus(Integer voteStatus)
    {
        if (voteStatus == null)
        {
            // set interactable views to 50% opacity
            mVotesLinearLayout.setAlpha(0.5f);
            return;
        }

        // set interactable views back to 100% opacity
        mVotesLinearLayout.setAlpha(1);

        // Only statuses 2 and 3 mark a vote view, found by the tag "voteView" plus the status
        // (e.g. "voteView2"). Other values only restore full opacity.
        if (voteStatus == 2 || voteStatus == 3)
        {
            DBVoteView voteStatusView = itemView.findViewWithTag("voteView" + voteStatus);
            voteStatusView.updateStatus(DBVoteView.VoteStatus.Voted);
        }
    }




    /**
     * A null value means the favorite state is still loading. The button is disabled and dimmed
     * until a real value arrives.
     */
    public void setFavorite(Boolean isFavorite)
    {
        if (mFavoriteImageView == null)
            return;

        else if (isFavorite == null)
        {
            // disable the favorite button while loading
            mFavoriteImageView.setEnabled(false);
            mFavoriteImageView.setAlpha(0.5f);

            return;
        }

        // set favorites button
        mFavoriteImageView.setEnabled(true);
        mFavoriteImageView.setAlpha(1);
        // The icon reflects the loaded state, and the button is enabled again at full opacity.
        mFavoriteImageView.setImageResource(isFavorite ? R.drawable.duby_favorited : R.drawable.duby_favorite);
    }
}
