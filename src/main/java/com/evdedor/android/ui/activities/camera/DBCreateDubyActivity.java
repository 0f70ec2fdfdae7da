/*
 * Shows a photo and an optional video that are handed in through static fields set before the
 * screen starts, as the saved-entries grid does. The user writes a caption of up to 420 characters
 * and can insert @mentions picked from a user search view. The entry is then either posted through
 * DBDubyAPI or written to local storage for later. A non-negative mSavedNum marks a reopened saved
 * entry: its caption is loaded, saving again is disabled, and posting it removes the stored copy.
 * A present video loops silently until the volume button is pressed; onPause stops it and onResume
 * starts it again.
 */
package com.evdedor.android.ui.activities.camera;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBDeviceAudio;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBSaveManager;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.biz.tutorials.DBBizCamTutorial3Activity;
import com.evdedor.android.ui.anims.DBResizeHeightAnimation;
import com.evdedor.android.ui.views.DBEditText;
import com.evdedor.android.ui.views.DBTextView;
import com.evdedor.android.ui.views.DBUserSearchView;
import com.evdedor.android.ui.views.DBVideoView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;

import java.util.ArrayList;
import java.util.List;

public class DBCreateDubyActivity extends DBBaseActivity implements View.OnClickListener {

    /**
     * Shared with the other camera screens; rotation replaces it in place, and both posting and
     * saving do nothing while it is null.
     */
    public static Bitmap mPhoto;
    /**
     * Turned from null into an empty string in initViews, so the isEmpty calls elsewhere in this
     * class assume initViews has already run; an empty value means a photo-only entry.
     */
    public static String mVideoPath;
    /**
     * Index of the reopened saved entry; at zero or more it selects the caption to load and the
     * slot to clear after a successful post.
     */
    public static int mSavedNum;

    /**
     * Blocks a second post or save while a create request is pending; the API callback resets it
     * whether or not the request failed.
     */
    private boolean mIsCreating = false;

    /**
     * Set only in onPrepared and cleared in onPause, so the volume button works only while a
     * prepared player is live.
     */
    private MediaPlayer mCurrentMediaPlayer;

    /**
     * Lets onResume restart playback only after onPause actually stopped it.
     */
    private boolean mPlaybackStopped = false;

    private View mView;
    private DBEditText mDescriptionEt;
    private DBUserSearchView userSearchView;
    private DBVideoView mVideoView;
    private ImageView volumeControl;
    private ImageView mPhotoIv;
    private TextView mCharCountTv;
    private SearchView mSearchView;
    private FrameLayout mFrameContainer;
    private LinearLayout mSearchMainLayout;
    private DBTextView mQuickMention;
    private FrameLayout createDubyTopView;
    private RelativeLayout imageContainer;
    private LinearLayout buttonsContainer;
    private ImageView mShowHideSearch;
    /**
     * Cursor position and text from before the latest edit, which afterTextChanged restores when
     * an edit reaches the length limit.
     */
    private int lastCursorPosition;
    private String textInput;
    private DBUserSearchView mUserSearchView;

    /**
     * Starts true, so the video always begins silent; onPrepared reapplies it after each
     * re-preparation.
     */
    private boolean isMuted = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbcreate_duby);

        {
            // Pads the top bar so that it clears the status bar in full-screen mode.
            List<Pair<View, StatusBarOverlapHelper.FixNeeded>> viewsToFix =
                    new ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>>();
            viewsToFix.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.create_duby_topView),
                    StatusBarOverlapHelper.FixNeeded.PADDING));
            requestFullScreen(viewsToFix);
        }

        initViews();

        DBUser user = DBUser.getCurUser();
        // Opens the tutorial screen on top of this one whenever the current user's flag_bizCam is
        // false.
        if (!user.flag_bizCam) {
            DBActivityHelper.presentActivity(this, DBBizCamTutorial3Activity.class);
        }
    }

    @Override
    public void onBackPressed() {
        DBActivityHelper.popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including photo-only entries where setExternalPlayingStatus was
        // never called.
        DBDeviceAudio.getInstance().resumeExternalPlay(this);
    }

    /*
    Init view
     */

    private void initViews() {
        this.imageContainer = findViewById(R.id.image_container);
        this.createDubyTopView = findViewById(R.id.create_duby_topView);
        this.buttonsContainer = findViewById(R.id.buttons_container);
        this.userSearchView = findViewById(R.id.userSearchView);

        this.mShowHideSearch = findViewById(R.id.show_hide_search);
        this.mSearchView = findViewById(R.id.searchView);
        this.mFrameContainer = findViewById(R.id.frame_container);
        this.mSearchMainLayout = findViewById(R.id.search_main_layout);
        this.mQuickMention = findViewById(R.id.quick_mention_text);

        findViewById(R.id.create_duby_backIv).setOnClickListener(this);
        findViewById(R.id.create_duby_lightupRL).setOnClickListener(this);

        mView = findViewById(R.id.activity_dbcreate_duby);

        mDescriptionEt = findViewById(R.id.create_duby_descriptionEt);
        mCharCountTv = findViewById(R.id.create_duby_char_countTv);

        mPhotoIv = findViewById(R.id.create_duby_photoIv);
        this.mVideoView = findViewById(R.id.create_duby_videoView);
        final ImageView mRotateIv = findViewById(R.id.create_duby_rotateIv);
        mRotateIv.setOnClickListener(this);
        this.volumeControl = findViewById(R.id.videoVolumeControl);


        // Swaps between the search view and the quick-mention label, and the chevron icon shows
        // which one is open; the caption box is then resized to the freed or taken space.
        this.mShowHideSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchView.getVisibility() == View.GONE) {
                    mFrameContainer.setVisibility(View.VISIBLE);
                    mSearchView.setVisibility(View.VISIBLE);
                    mQuickMention.setVisibility(View.GONE);
                    mShowHideSearch.setImageDrawable(getResources().getDrawable(R.drawable.ic_noun_chevron_down));
                } else {
                    mDescriptionEt.requestFocus();
                    mFrameContainer.setVisibility(View.GONE);
                    mSearchView.setVisibility(View.GONE);
                    mQuickMention.setVisibility(View.VISIBLE);
                    mShowHideSearch.setImageDrawable(getResources().getDrawable(R.drawable.ic_noun_chevron_up));
                }
                resizeDBText();
            }
        });

        mDescriptionEt.setHorizontallyScrolling(false);
        // The AllCaps subclass overrides filter, so it never changes letter case. It drops the
        // insertion only when the existing text is already longer than 420 characters. At exactly
        // 420 characters the insertion passes, and afterTextChanged rolls it back.
        mDescriptionEt.setFilters(new InputFilter[]{new InputFilter.AllCaps() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return dest.length() > 420 ? "" : source;
            }
        }});
        // Normalises a null path to an empty string so that every later isEmpty check in this
        // class is safe.
        DBCreateDubyActivity.mVideoPath = DBCreateDubyActivity.mVideoPath == null ? "" : DBCreateDubyActivity.mVideoPath;

        // Hide video view if no video was found
        if (DBCreateDubyActivity.mVideoPath.isEmpty()) {
            this.mVideoView.setVisibility(View.GONE);
            this.volumeControl.setVisibility(View.GONE);
        } else {
            DBDeviceAudio.getInstance().setExternalPlayingStatus();
            // Rotation is offered only for photo-only entries; the touch and close handlers below
            // also leave it hidden whenever the video view is visible.
            mRotateIv.setVisibility(View.GONE);
            this.volumeControl.setVisibility(View.VISIBLE);

            this.mVideoView.setVideoPath(DBCreateDubyActivity.mVideoPath);
            this.mVideoView.start();
            // The player is kept only after preparation, so the volume button does nothing before
            // then. Playback loops, starts silent and keeps the chosen mute state after a resume.
            this.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mCurrentMediaPlayer = mp;
                    mp.setLooping(true);
                    mp.setVolume(isMuted ? 0 : 1, isMuted ? 0 : 1);
                }
            });
        }
        // Photo
        this.mPhotoIv.setImageBitmap(DBCreateDubyActivity.mPhoto);


        // Caption Input
        mDescriptionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the cursor before each edit so that a rejected edit can put it back.
                lastCursorPosition = mDescriptionEt.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.equals(""))
                    updateCountTv();
                mDescriptionEt.highlightHML(s, start);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove this listener
                mDescriptionEt.removeTextChangedListener(this);

                // Set the old text and the old selection position
                if (mDescriptionEt.length() >= 420) {
                    // Any edit that brings the length to 420 or more restores the previous text
                    // and cursor. For example, pasting 5 characters into 419 gives 424, which is
                    // undone back to 419. The watcher is detached around this step so that setText
                    // does not re-enter it.
                    mDescriptionEt.setText(textInput);
                    mDescriptionEt.setSelection(lastCursorPosition);

                } else {
                    // Set the new text
                    textInput = mDescriptionEt.getText().toString();

                }

                // Reset this listener again
                mDescriptionEt.addTextChangedListener(this);
            }
        });
        // Called from the editor's pre-IME key handling; it collapses the search area and, for
        // photo-only entries, shows the rotate button again.
        mDescriptionEt.setOnKeyPreImeListener(new DBEditText.OnKeyPreImeListener() {
            @Override
            public void closeSearch() {
                mSearchMainLayout.setVisibility(View.GONE);
                mShowHideSearch.setVisibility(View.GONE);
                if (mVideoView.getVisibility() == View.GONE) {
                    mRotateIv.setVisibility(View.VISIBLE);
                }
                resizeDBText();
            }
        });
        mDescriptionEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger release, the search controls appear and rotate is hidden. Returning
                // false leaves the touch to the EditText, so the cursor and keyboard still behave
                // normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSearchMainLayout.setVisibility(View.VISIBLE);
                    mShowHideSearch.setVisibility(View.VISIBLE);
                    if (mVideoView.getVisibility() == View.GONE) {
                        mRotateIv.setVisibility(View.GONE);
                    }

                    resizeDBText();
                }
                return false;
            }
        });
        TextView saveLaterTv = findViewById(R.id.create_duby_save_later_tv);
        // Only a new entry gets the save-later click listener; for a reopened one the label is
        // just greyed and the stored caption is loaded, which also passes through the text
        // watcher.
        if (DBCreateDubyActivity.mSavedNum >= 0) {
            // Grey out the save later tab for an already saved duby
            saveLaterTv.setTextColor(Color.LTGRAY);
            String savedDesc = DBDataKeeper.getSavedCaptionAt(DBCreateDubyActivity.mSavedNum);
            this.mDescriptionEt.setText(savedDesc);
            this.updateCountTv();
        } else {
            saveLaterTv.setOnClickListener(this);
        }


        // Process mention


        mUserSearchView = mView.findViewById(R.id.userSearchView);
        // When the search view gains focus, focus is taken from the caption box.
        mUserSearchView.setOwnOnFocusChangeListener(new DBUserSearchView.OwnOnFocusChangeListener() {
            @Override
            public void onFocusChangeListener(boolean hasFocus) {
                if (hasFocus) {
                    mUserSearchView.setVisibility(View.VISIBLE);
                    mDescriptionEt.clearFocus(); // To make keyboard hide
                }
            }
        });
        // Selecting a user inserts "@username " at the cursor. Deselecting removes every
        // occurrence of that exact string and rewrites the text; for user amy, "hi @amy there"
        // becomes "hi there".
        mUserSearchView.mSelectionListener = new DBUserSearchView.OnUserSelectionListener() {
            @Override
            public void onUserSelected(final DBUser user, boolean selected) {
                final String mention = "@" + user.username + " ";
                if (selected) {
                    mDescriptionEt.getText().insert(mDescriptionEt.getSelectionStart(), mention);
                } else {
                    final String text = mDescriptionEt.getText().toString().replace(mention, "");
                    mDescriptionEt.setText("");
                    mDescriptionEt.getText().insert(0, text);

                }


                // Inserting and then deleting a trailing space leaves the text unchanged but runs
                // the text watcher twice more, so the count and highlighting are recomputed for
                // the final text.
                final int beginPos = DBCreateDubyActivity.this.mDescriptionEt.getText().toString().length();
                mDescriptionEt.getText().insert(beginPos, " ");
                mDescriptionEt.getText().delete(beginPos, beginPos + 1);
            }
        };

        // Taps before preparation, or after onPause clears the player, change neither the mute
        // state nor the icon.
        this.volumeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMediaPlayer != null) {
                    isMuted = !isMuted;
                    if (!isMuted) {
                        mCurrentMediaPlayer.setVolume(1, 1);
                        volumeControl.setImageDrawable(getResources().getDrawable(R.drawable.volume_icon));
                    } else {
                        mCurrentMediaPlayer.setVolume(0, 0);
                        volumeControl.setImageDrawable(getResources().getDrawable(R.drawable.muted_icon));
                    }

                }
            }
        });
    }

    /*
    Handle user interaction
     */

    @Override
    public void onClick(View v) {
        // Routes clicks from the back, light-up, rotate and save-later views; save-later is
        // registered only for new entries.
        switch (v.getId()) {
            case R.id.create_duby_save_later_tv:
                DBCreateDubyActivity.this.onSaveLater_Pressed();
                break;
            case R.id.create_duby_lightupRL:
                DBCreateDubyActivity.this.onLightUpRL_Pressed();
                break;
            case R.id.create_duby_rotateIv:
                DBCreateDubyActivity.this.onRotateIv_Pressed();
                break;
            case R.id.create_duby_backIv:
                DBCreateDubyActivity.this.onBackPressed();
                break;
        }

    }


    /**
     * Lets user press on the "LightUp" button.
     */
    private void onLightUpRL_Pressed() {
        // Ignores taps while a request is pending or when no photo was handed in.
        if (this.mIsCreating || mPhoto == null)
            return;

        this.mIsCreating = true;

        // Create new Duby object from user inputs.
        String caption = this.mDescriptionEt.getText().toString();

        DBLoading.show(this);
        // Sends the video path even when it is empty; the callback continues to the success steps
        // only when handleError returns true.
        DBDubyAPI.createDuby(mVideoPath, mPhoto, caption, new APICallback() {

            @Override
            public void onCompleted(String err) {
                DBLoading.hide();
                if (DBCreateDubyActivity.this.handleError(err)) {
                    // Posting a reopened saved duby deletes its stored files, blanks its
                    // caption slot and lowers the saved count.
                    if (DBCreateDubyActivity.mSavedNum >= 0) {
                        DBSaveManager.deleteSavedDubyAt(DBCreateDubyActivity.mSavedNum);
                        DBDataKeeper.setSavedCaptionAt(DBCreateDubyActivity.mSavedNum, "");
                        DBDataKeeper.setSavedDubyCount(DBDataKeeper.getSavedDubyCount() - 1);
                    }

                    // Either screen may be gone (the camera's self is cleared at its destroy),
                    // hence the null checks.
                    if (DBCameraActivity.self != null)
                        DBCameraActivity.self.finish();
                    if (DBSavedDubysActivity.self != null)
                        DBSavedDubysActivity.self.finish();

                    // Sets the shared flags, then closes this screen once both camera screens have
                    // been asked to finish.
                    DBDataKeeper.isDubyCreated = true;
                    DBMainTabActivity.showProfile = true;
                    DBActivityHelper.dismissActivity(DBCreateDubyActivity.this);
                }

                // Cleared after success and failure alike, so a failed post can be retried.
                DBCreateDubyActivity.this.mIsCreating = false;
            }
        });
    }

    /**
     * Lets user press on the "Save Later" button.
     */
    private void onSaveLater_Pressed() {
        if (this.mIsCreating || mPhoto == null)
            return;

        // The quality passed to saveDubyImage is 80 for a photo-only entry and 10 when a video is
        // present.
        final int videoQuality = DBCreateDubyActivity.mVideoPath.isEmpty() ? 80 : 10;

        // Slot numbers only grow. If the last saved number is 4, this entry uses 5. Posting a
        // saved entry lowers the count but leaves the last number unchanged, so old slots are not
        // reused here.
        final int saveNum = DBDataKeeper.getLastSavedNum() + 1;
        String imagePath = DBSaveManager.saveDubyImage(mPhoto, videoQuality, saveNum);

        // If the image or the video is not written, nothing is stored, no counters change and no
        // alert is shown.
        if (imagePath != null && !DBCreateDubyActivity.mVideoPath.isEmpty()
                && !DBSaveManager.saveDubyVideo(DBCreateDubyActivity.mVideoPath, saveNum)) {
            // A failed video copy removes the image already written under the same number, so no
            // half-saved slot is left behind.
            DBSaveManager.deleteSavedDubyAt(saveNum);
            imagePath = null;
        }
        // Only a fully written entry records its trimmed caption and moves both counters.
        if (imagePath != null) {
            String caption = this.mDescriptionEt.getText().toString().trim();
            DBDataKeeper.setSavedCaptionAt(saveNum, caption);
            DBDataKeeper.setLastSavedNum(saveNum);
            DBDataKeeper.setSavedDubyCount(DBDataKeeper.getSavedDubyCount() + 1);

            // Confirming the alert finishes the camera screen and this one; the saved-entries
            // screen is not finished here.
            DBAlert.show(this, "Successfully saved.", "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (DBCameraActivity.self != null)
                        DBCameraActivity.self.finish();
                    DBActivityHelper.dismissActivity(DBCreateDubyActivity.this);
                }
            });
        }


    }


    /**
     * Lets user press the "Rotate" button to rotate photo.
     */
    private void onRotateIv_Pressed() {
        if (DBCreateDubyActivity.mPhoto == null)
            return;

        // Turns the shared bitmap 90 degrees in the negative direction, so a later post or save
        // uses the rotated image.
        DBCreateDubyActivity.mPhoto = DBBitmapHelper.rotateBitmap(DBCreateDubyActivity.mPhoto, -90);
        this.mPhotoIv.setImageBitmap(DBCreateDubyActivity.mPhoto);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!DBCreateDubyActivity.mVideoPath.isEmpty()) {
            // The player reference is dropped before stopping, so volume taps are ignored until
            // onPrepared stores a new player and reapplies the mute state.
            this.mCurrentMediaPlayer = null;
            this.mVideoView.stopPlayback();
            this.mVideoView.suspend();
            this.mPlaybackStopped = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the playback that onPause stopped.
        if (this.mPlaybackStopped && !DBCreateDubyActivity.mVideoPath.isEmpty()) {
            this.mPlaybackStopped = false;
            this.mVideoView.setVideoPath(DBCreateDubyActivity.mVideoPath);
            this.mVideoView.start();
        }
    }


    /*
    Others functions
     */

    private void updateCountTv() {
        // Shows the characters left; a 400-character caption shows 20.
        int count = 420 - this.mDescriptionEt.getText().length();
        this.mCharCountTv.setText(String.valueOf(count));
    }

    private void resizeDBText() {
        // Posting with a 1 ms delay runs the measurement after the current message, so the
        // visibility changes made just before it can be laid out first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int imageHeight = imageContainer.getHeight();
                int topHeight = createDubyTopView.getHeight();
                int buttonContainerHeight = buttonsContainer.getHeight();
                int userSearcViewContainer = userSearchView.getHeight();
                // The caption box gets whatever height is left after the other blocks. A root of
                // 1800 with image 900, top bar 150, search 300 and buttons 200 leaves 250, which
                // is then animated from the current height.
                int desiredHeight = mView.getHeight() - (imageHeight + topHeight + userSearcViewContainer
                        + buttonContainerHeight);
                int currentHeight = mDescriptionEt.getHeight();
                DBResizeHeightAnimation.slideView(mDescriptionEt, currentHeight, desiredHeight);
            }
        }, 1);

    }

}
