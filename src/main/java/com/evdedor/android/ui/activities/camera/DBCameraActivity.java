/*
 * Runs a full-screen camera screen that takes square photos or records short video clips, and can
 * also import an image or video from the device library. Taps, long presses and button clicks go
 * to a DBCameraPreview, which owns the camera and the recorded clips, while this activity keeps
 * the mode tabs, flash icon and progress bar in step with it. Photos, whether taken or picked, go
 * through a 1:1 crop activity. Merged or square-cropped videos go straight on. Both end in
 * DBCreateDubyActivity, which gets its input through static fields set just before it is pushed.
 */
package com.evdedor.android.ui.activities.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBDeviceAudio;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.extensions.DBVideoEditor;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.helpers.utils.DBSaveManager;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.biz.tutorials.DBBizCamTutorial1Activity;
import com.evdedor.android.ui.views.DBBottomLineView;
import com.evdedor.android.ui.views.DBCameraPreview;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DBCameraActivity extends DBBaseActivity implements View.OnClickListener {

    /**
     * Points at the live instance so other screens can reach it; it is set in onCreate and cleared
     * in onDestroy only while it still refers to this instance.
     */
    public static DBCameraActivity self;

    private final String TAG = DBCameraActivity.class.getName();

    private enum FlashMode {
        OFF,
        ON,
        AUTO
    }

    private Context mContext;

    private FrameLayout mTipFL;
    private TextView mTipTv;
    private FrameLayout mProgressFL;
    private TextView mProgressTv;

    private ImageView mFlashIv;
    private TextView mFocusTv;
    private TextView mAEAFLockTv;

    private DBCameraPreview mPreview;

    private ImageView mLibraryIv;

    private ImageView mTakeIv;

    private DBBottomLineView mPhotoView;
    private DBBottomLineView mVideoView;

    private LinearLayout mSavedLl;

    private final int REQUEST_IMAGE_PICK = 101;
    /**
     * Cap in milliseconds on recording time, counted by the 100 ms timer ticks.
     */
    private final float MaxRecordTime = 10 * 1000f;
    /**
     * Import limits, compared against the values the alert text calls seconds and MB.
     */
    private final int MaxVideoLength = 60;
    private final int MaxVideoSize = 20;

    /**
     * Milliseconds recorded since the last changeMode; a nonzero value in onResume means recording
     * was interrupted.
     */
    private long mRecordedTime = 0;
    /**
     * True from a long press until the next ACTION_UP, so that the touches of an AE/AF-locking
     * press are not also treated as a focus tap.
     */
    private boolean mIsLongPressed = false;
    /**
     * MediaStore entry created as crop input; it is deleted once the crop activity returns,
     * whatever its result.
     */
    private Uri mImageUri;

    /**
     * Mirrors the flash state shown on mFlashIv and advances only when the preview accepts a flash
     * change.
     */
    private FlashMode mFlashMode = FlashMode.OFF;

    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dbcamera);

        self = this;

        mContext = this;

        DBDataKeeper.getDeviceScreenSizeInDp(this);

        ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> views = new ArrayList<>();
        // The top bar gets a margin so it is not hidden under the status bar once the screen goes
        // full-screen.
        views.add(new Pair<>(findViewById(R.id.camera_topView), StatusBarOverlapHelper.FixNeeded.MARGIN));

        requestFullScreen(views);


        // Add the camera preview to its container when the device has a camera.
        if (DBUtils.checkCameraHardware(this)) {
            mPreview = new DBCameraPreview(this);
            ((FrameLayout) findViewById(R.id.camera_preview)).addView(mPreview);

            ((FrameLayout) findViewById(R.id.camera_squareView)).setOnTouchListener(mCamViewOnTouchListener);
        }

        initViews();

        presentBizTutorialIfNeeded();
    }

    @Override
    public void onBackPressed() {
        DBActivityHelper.dismissActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without camera hardware no preview is ever created, so the screen closes itself on
        // resume.
        if (mPreview == null) {
            onBackPressed();
            return;
        }

        // Set up the camera if it isn't already set up
        if (mPreview.isEmpty()) {
            mPreview.setup();
        }


        // Drops clips and progress left from an interrupted recording, keeping the current mode;
        // for example, if mRecordedTime is 3000 after an onPause, the bar and clip list are reset.
        if (mRecordedTime != 0) {
            changeMode(mPhotoView.mSelected);
        }


        // With no saved items, the saved-items entry is hidden and the saved-number state is reset
        // to -1.
        if (DBDataKeeper.getSavedDubyCount() == 0) {
            mSavedLl.setVisibility(View.GONE);
            DBDataKeeper.setLastSavedNum(-1);
            DBSaveManager.clearSavedDubys();
        } else {
            mSavedLl.setVisibility(View.VISIBLE);
            mSavedLl.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        // The timer is stopped before the preview releases the camera, so no pending tick can stop
        // or merge a recording against a released preview.
        stopTimer();

        if (mPreview != null) {
            mPreview.release();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the speaker muting that video mode turns on in changeMode.
        DBDeviceAudio.getInstance().setMuteIfOnSpeaker(false);

        if (self == this) {
            self = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any crop result, including a cancel, deletes the temporary MediaStore image that
        // letUserCropTheImage created.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && mImageUri != null) {
            deleteTmpFiles(mImageUri);
            mImageUri = null;
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();

            String desc = "";

            Bitmap croppedBitmap = DBBitmapHelper.getBitmapFromMediaUri(this, resultUri);

            moveToCreateScreen(croppedBitmap, desc);
        } else if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            if (fileUri == null) {
                return;
            }

            // Whether the pick is an image or a video is decided by substring checks on the URI
            // text; a URI containing neither is ignored.
            if (fileUri.toString().contains("image")) {
                Bitmap sourceBitmap = null;
                try {
                    sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (sourceBitmap != null) {
                    // The bitmap is rotated using the picked file's real path before cropping.
                    Bitmap orientedBitmap = DBBitmapHelper.getOrientationBitmap(sourceBitmap, DBUtils.getRealImagePathFromURI(this, fileUri));

                    letUserCropTheImage(orientedBitmap);
                }

            } else if (fileUri.toString().contains("video")) {
                final String path = DBUtils.getRealVideoPathFromURI(this, fileUri);
                float duration = DBVideoEditor.Helper.getDuration(path);
                float size = DBFileManager.getFileSize(path);
                String info = String.format(Locale.getDefault(), "Duration = %.2f, Size = %.2f", duration, size);
                Log.d("Selected Video Path", path);
                Log.d("Selected Video Info", info);
                // Either limit alone rejects the video; for example, a 45 s, 25 MB file fails on
                // size and only shows the alert.
                if (duration > MaxVideoLength || size > MaxVideoSize) {
                    String content = String.format(Locale.getDefault(), "The video can't exceed %d seconds in length and %dMB in size.\nCurrent length = %.2f seconds,\nsize = %.2fMB", MaxVideoLength, MaxVideoSize, duration, size);
                    DBAlert.show(this, content);
                } else {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cropInSquareAndMove(path);
                        }
                    });
                }
            }
        }
    }

    /**
     * Deletes the given URI and then mImageUri; failures are swallowed so that cleanup never
     * interrupts result handling.
     */
    private void deleteTmpFiles(Uri uri) {
        try {
            getContentResolver().delete(uri, null, null);
            if (mImageUri != null) {
                getContentResolver().delete(mImageUri, null, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Saves the bitmap into the MediaStore images collection and returns the resulting content
     * URI, which serves as the crop activity's input.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);

        return Uri.parse(path);
    }

    /**
     * Starts the cropper locked to a 1:1 rectangle; its result comes back in onActivityResult
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void letUserCropTheImage(Bitmap bitmap) {
        mImageUri = getImageUri(bitmap);

        CropImage.activity(mImageUri)
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .start(DBCameraActivity.this);
    }

    /**
     * Returns true for every key, so keys other than volume-down and back are consumed with no
     * effect; volume-down acts as the shutter only in video mode, where it starts or stops a clip.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.d(TAG, "Volume Down Button Pressed.");
            if (mVideoView.mSelected) {
                onTakeIv_Pressed();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return true;
    }

    private void initViews() {
        findViewById(R.id.camera_closeIv).setOnClickListener(this);

        mFlashIv = (ImageView) findViewById(R.id.camera_flashIv);
        mFlashIv.setOnClickListener(this);

        findViewById(R.id.camera_rotateIv).setOnClickListener(this);

        mFocusTv = (TextView) findViewById(R.id.camera_focusIv);
        mAEAFLockTv = (TextView) findViewById(R.id.camera_aeaflockTv);

        mProgressFL = (FrameLayout) findViewById(R.id.camera_progressFL);
        mProgressTv = (TextView) findViewById(R.id.camera_progressTv);

        findViewById(R.id.camera_nextIv).setOnClickListener(this);

        mLibraryIv = (ImageView) findViewById(R.id.camera_libraryIv);
        mLibraryIv.setOnClickListener(this);


        mTakeIv = (ImageView) findViewById(R.id.camera_takeIv);
        mTakeIv.setOnClickListener(this);

        mTipFL = (FrameLayout) findViewById(R.id.camera_tipFL);
        mTipTv = (TextView) findViewById(R.id.camera_tipTv);

        mSavedLl = (LinearLayout) findViewById(R.id.camera_saved_ll);

        mPhotoView = (DBBottomLineView) findViewById(R.id.camera_photoView);
        mPhotoView.setOnClickListener(this);
        mVideoView = (DBBottomLineView) findViewById(R.id.camera_videoView);
        mVideoView.setOnClickListener(this);


        mFocusTv.setAlpha(0);
        mAEAFLockTv.setAlpha(0);
        mTipFL.setAlpha(0);
        mProgressFL.setAlpha(0);
        // The progress bar's width encodes recorded time, so it starts at zero width.
        mProgressTv.getLayoutParams().width = 0;
        mProgressTv.requestLayout();

        // Layer 0 is the photo button image and layer 1 the video one; changeMode cross-fades
        // between them.
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                getResources().getDrawable(R.drawable.camera_take_photo),
                getResources().getDrawable(R.drawable.camera_take_video)
        });
        mTakeIv.setImageDrawable(drawable);


        Bitmap image = DBBitmapHelper.getLastPhoto(this);
        if (image != null) {
            mLibraryIv.setImageBitmap(image);
        }
    }

    /**
     * Centers the 50 dp focus indicator on the touch point and fades it in. Removing the pending
     * hide first means that repeated taps restart the 1.5 s before it fades out.
     */
    private void animateFocusIv(float x, float y) {
        int w = DBUtils.getPxFromDp(mContext, 50);
        mFocusTv.setX(x - w / 2);
        mFocusTv.setY(y - w / 2);

        DBAnimation.doAlpha(mFocusTv, 300, 1.0f, 0);

        mHandler.removeCallbacks(mDelay);
        mHandler.postDelayed(mDelay, 1500);
    }

    final View.OnTouchListener mCamViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Returning false for the front camera leaves focus, lock and preview touch handling
            // off for it.
            if (mPreview.isFront()) {
                return false;
            }

            // While a long press is active, every event is consumed until the finger lifts, which
            // clears the flag.
            if (mIsLongPressed) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mIsLongPressed = false;
                }

                return true;
            }

            if (motionEvent.getPointerCount() == 1 && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                animateFocusIv(motionEvent.getX(), motionEvent.getY());
            }

            // A visible lock indicator (alpha 1) means AE/AF is locked, so any touch unlocks it
            // and fades the indicator out.
            if (mAEAFLockTv.getAlpha() == 1.0f) {
                mPreview.doAEAFLock(motionEvent, false);
                DBAnimation.doAlpha(mAEAFLockTv, 300, 0, 0);
            }

            // The gesture detector has to see each event to detect the long press that triggers
            // onLongPress below.
            mGestureDetector.onTouchEvent(motionEvent);

            return mPreview.handleTouchEvent(motionEvent);
        }
    };

    /**
     * A long press locks auto-exposure and autofocus at the press point and shows the lock
     * indicator.
     */
    final GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            Log.e(TAG, "Longpress Detected");

            mIsLongPressed = true;
            DBAnimation.doAlpha(mAEAFLockTv, 300, 1.0f, 0);
            mPreview.doAEAFLock(e, true);
        }
    });


    /**
     * Created with the activity on the main thread, so mDelay runs there to fade out the focus
     * indicator.
     */
    private Handler mHandler = new Handler();
    private Runnable mDelay = new Runnable() {
        @Override
        public void run() {
            DBAnimation.doAlpha(mFocusTv, 300, 0, 0);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_closeIv:
                onBackPressed();
                break;
            case R.id.camera_flashIv:
                onFlashIv_Pressed();
                break;
            case R.id.camera_rotateIv:
                onRotateIv_Pressed();
                break;
            case R.id.camera_libraryIv:
                onLibraryIv_Pressed();
                break;
            case R.id.camera_takeIv:
                onTakeIv_Pressed();
                break;
            case R.id.camera_photoView:
                onPhotoView_Pressed();
                break;
            case R.id.camera_videoView:
                onVideoView_Pressed();
                break;
            case R.id.camera_saved_ll:
                onSavedLl_Pressed();
                break;
            case R.id.camera_nextIv:
                onNextIv_Pressed();
                break;
        }
    }

    /**
     * Disabled during recording. Users flagged as biz may pick images or videos, and others may
     * pick only images; the result arrives under REQUEST_IMAGE_PICK.
     */
    private void onLibraryIv_Pressed() {
        if (mPreview.mIsRecording) {
            return;
        }

        Intent intent = new Intent();

        //noinspection ConstantConditions
        intent.setType(DBUser.getCurUser().isBiz ? "image/* video/*" : "image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_IMAGE_PICK);
    }

    private void onTakeIv_Pressed() {
        if (mPreview.isEmpty()) {
            return;
        }

        // The shutter is disabled until the picture callback runs, and the callback re-enables it
        // whether or not saving succeeded, so only one capture is in flight at a time.
        if (mPhotoView.mSelected) {
            Camera.PictureCallback cb = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (data != null && data.length > 0) {
                        // The JPEG bytes are written to a file first because orientation
                        // correction reads that saved photo path.
                        boolean done = DBFileManager.savePhotoToFile(data);
                        if (done) {
                            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
                            Bitmap bitmap = DBBitmapHelper.getOrientationBitmap(decoded, DBFileManager.getPhotoPath());

                            letUserCropTheImage(bitmap);
                        }
                    }

                    mTakeIv.setEnabled(true);
                }
            };

            mPreview.takePhoto(cb);

            mTakeIv.setEnabled(false);
        } else {
            // In video mode the shutter toggles recording; each stop adds a clip, and after the
            // first clip a tip about recording more shows for 3 s.
            if (mPreview.mIsRecording) {
                stopRecording();

                if (mPreview.mSavedVideoClipCount == 1) {
                    mTipTv.setText("Press again to record another clip");
                    DBAnimation.doAlpha(mTipFL, 300, 1.0f, 0);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DBAnimation.doAlpha(mTipFL, 300, 0, 0);
                        }
                    }, 3000);
                }
            } else {
                startRecording();
            }
        }
    }

    /**
     * Cycles OFF to ON to AUTO and back to OFF, changing the icon only when the preview reports
     * that the change was applied.
     */
    private void onFlashIv_Pressed() {
        if (mPreview.mIsRecording) {
            return;
        }

        if (mPreview.changeFlashMode()) {
            switch (mFlashMode) {
                case OFF:
                    mFlashIv.setImageResource(R.drawable.camera_flash_on);
                    mFlashMode = FlashMode.ON;
                    break;
                case ON:
                    mFlashIv.setImageResource(R.drawable.camera_flash_automatic);
                    mFlashMode = FlashMode.AUTO;
                    break;
                case AUTO:
                    mFlashIv.setImageResource(R.drawable.camera_flash_off);
                    mFlashMode = FlashMode.OFF;
                    break;
            }
        }
    }

    /**
     * Ignored while recording or when already in photo mode.
     */
    private void onPhotoView_Pressed() {
        if (mPreview.mIsRecording) {
            return;
        }

        if (mPhotoView.mSelected) {
            return;
        }

        changeMode(true);
    }

    private void onVideoView_Pressed() {
        if (mVideoView.mSelected) {
            return;
        }

        changeMode(false);
    }

    /**
     * Hides the focus and lock indicators before switching cameras, since they refer to the old
     * camera's view.
     */
    private void onRotateIv_Pressed() {
        DBAnimation.doAlpha(mFocusTv, 300, 0, 0);
        DBAnimation.doAlpha(mAEAFLockTv, 300, 0, 0);

        mPreview.changeType();
    }

    /**
     * Merges all saved clips into one video on a callback; a null or empty path leaves the user on
     * this screen with the loading indicator hidden.
     */
    private void onNextIv_Pressed() {
        if (mPreview.mIsRecording) {
            return;
        }

        DBLoading.show(this);

        DBVideoEditor.Helper.mergeVideoClips(mPreview.mSavedVideoClipCount, new DBVideoEditor.Callback() {
            @Override
            public void onCompleted(String videoPath) {
                DBLoading.hide();

                if (videoPath != null && !videoPath.isEmpty()) {
                    moveToCreateScreen(DBVideoEditor.Helper.getThumbnail(videoPath), videoPath);
                }
            }
        });
    }

    private void onSavedLl_Pressed() {
        DBActivityHelper.pushActivity(this, DBSavedDubysActivity.class);
    }


    /**
     * Shows the biz camera tutorial while the current user's flag_bizCam is false.
     */
    private void presentBizTutorialIfNeeded() {
        if (!DBUser.getCurUser().flag_bizCam) {
            DBActivityHelper.presentActivity(this, DBBizCamTutorial1Activity.class);
        }
    }

    /**
     * Resets to a clean state for the chosen mode. It discards saved clips, zeroes recorded time
     * and the progress bar, mutes speaker audio in video mode only, and hides the library and
     * flash buttons in video mode. It then cross-fades the shutter image to layer 1 for video or
     * back to layer 0 for photo.
     */
    private void changeMode(boolean photo) {
        mPreview.clearSavedVideoClips();

        mPhotoView.setSelected(photo);
        mVideoView.setSelected(!photo);

        DBDeviceAudio.getInstance().setMuteIfOnSpeaker(!photo);

        DBAnimation.doAlpha(mLibraryIv, 300, photo ? 1.0f : 0f, 0);
        DBAnimation.doAlpha(mFlashIv, 300, photo ? 1.0f : 0f, 0);
        DBAnimation.doAlpha(mTipFL, 300, 0f, 0);
        DBAnimation.doAlpha(mProgressFL, 300, 0f, 0);
        mRecordedTime = 0;
        mProgressTv.getLayoutParams().width = 0;
        mProgressTv.requestLayout();

        TransitionDrawable drawable = (TransitionDrawable) mTakeIv.getDrawable();
        if (photo) {
            drawable.reverseTransition(300);
        } else {
            drawable.startTransition(300);
        }
    }


    /**
     * Turns the picked video into a square clip with a loading indicator shown, then opens the
     * create screen with its thumbnail unless the result path is null or empty.
     */
    private void cropInSquareAndMove(final String path) {
        DBLoading.show(this);
        DBVideoEditor.Helper.cropInSquare(path, new DBVideoEditor.Callback() {
            @Override
            public void onCompleted(String videoPath) {
                DBLoading.hide();

                if (videoPath != null && !videoPath.isEmpty()) {
                    moveToCreateScreen(DBVideoEditor.Helper.getThumbnail(videoPath), videoPath);
                }
            }
        });
    }

    /**
     * Passes data through DBCreateDubyActivity's static fields, so they must be set before the
     * push. A saved number of -1 marks new content rather than a saved item.
     */
    private void moveToCreateScreen(Bitmap photo, String videoPath) {
        DBCreateDubyActivity.mPhoto = photo;
        DBCreateDubyActivity.mVideoPath = videoPath;
        DBCreateDubyActivity.mSavedNum = -1;

        DBActivityHelper.pushActivity(this, DBCreateDubyActivity.class);
    }

    /**
     * The timer starts only if the preview actually began recording.
     */
    private void startRecording() {
        if (mPreview.startRecording()) {
            startTimer();
        }
    }

    private void stopRecording() {
        mPreview.stopRecording();

        stopTimer();
    }

    /**
     * Stopping any existing timer first keeps only one tick source running. mRecordedTime is not
     * reset here, so the bar and the 10 s cap cover every clip since the last changeMode.
     */
    private void startTimer() {
        stopTimer();

        DBUtils.setLayoutWidth(mProgressTv, 0);

        mProgressFL.setAlpha(1.0f);

        mTimer = new Timer();
        // Ticks every 100 ms on the Timer's background thread; onTimer moves the work onto the
        // main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DBCameraActivity.this.onTimer();
            }
        }, 0, 100);
    }

    /**
     * Cancelling and nulling mTimer also makes ticks that were already posted to the main thread
     * return early in onTimer.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Each tick sets the bar width to screenWidth × mRecordedTime / 10000 and then adds 100 ms.
     * For example, at 5000 ms on a 1080 px screen the bar is 540 px, and at 10000 ms recording
     * stops and the clips are merged as if Next were pressed.
     */
    private void onTimer() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null timer means stopTimer ran after this tick was posted, so the tick is
                // dropped.
                if (mTimer == null)
                    return;

                int screenWidth = DBUtils.getScreenSize(mContext).x;

                int w = (int) ((float) mRecordedTime / MaxRecordTime * (float) screenWidth);
                DBUtils.setLayoutWidth(mProgressTv, w);

                if (mRecordedTime >= MaxRecordTime) {
                    stopRecording();
                    onNextIv_Pressed();
                }

                mRecordedTime += 100;
            }
        });
    }
}
