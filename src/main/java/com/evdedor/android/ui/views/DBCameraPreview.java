package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.helpers.utils.DBUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Camera preview of the camera screen (android.hardware.Camera): photo, flash OFF/ON/AUTO, back and
 * front camera, tap to focus, exposure and focus lock, and clip recording. Clip i is written to
 * DBFileManager.getVideoClipPathAtIndex(i), where DBVideoEditor reads it.
 */
public class DBCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = DBCameraPreview.class.getName();

    /**
     * Same order as the camera screen's flash icon cycle.
     */
    private static final String[] FlashModes = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
    private static final int MaxPreviewSide = 1920;
    private static final int FocusAreaHalf = 100;

    public boolean mIsRecording = false;
    public int mSavedVideoClipCount = 0;

    private Camera mCamera;
    private boolean mIsFront = false;
    private int mSensorOrientation = 90;
    private int mDisplayOrientation = 90;
    private int mFlashIndex = 0;
    private boolean mSurfaceReady = false;

    private MediaRecorder mRecorder;
    private String mClipPath;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DBCameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    // Camera

    public boolean isEmpty() {
        return mCamera == null;
    }

    public boolean isFront() {
        return mIsFront;
    }

    /**
     * Opens the camera of the current side and starts the preview once the surface exists.
     */
    public void setup() {
        if (mCamera != null)
            return;
        try {
            openCamera();
            if (mCamera == null)
                return;

            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = getBestPreviewSize(params);
            if (size != null)
                params.setPreviewSize(size.width, size.height);
            if (isSupported(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            if (isSupported(params.getSupportedFlashModes(), FlashModes[mFlashIndex]))
                params.setFlashMode(FlashModes[mFlashIndex]);
            // The screen is portrait, so the JPEG is turned by the sensor orientation.
            params.setRotation(mSensorOrientation);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(mDisplayOrientation);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera setup failed", e);
            release();
            return;
        }
        if (mSurfaceReady)
            startPreview();
    }

    /**
     * Stops a running recording and frees the camera; setup opens it again.
     */
    public void release() {
        if (mIsRecording)
            stopRecording();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Switches between the back and the front camera. Without a camera on the other side, the
     * current one is opened again.
     */
    public void changeType() {
        if (mIsRecording)
            return;
        release();
        mIsFront = !mIsFront;
        setup();
        if (mCamera == null) {
            mIsFront = !mIsFront;
            setup();
        }
    }

    /**
     * Moves to the next flash mode. False, with nothing changed, when the camera does not offer
     * it (e.g. a front camera without flash).
     */
    public boolean changeFlashMode() {
        if (mCamera == null)
            return false;
        int next = (mFlashIndex + 1) % FlashModes.length;
        Camera.Parameters params = mCamera.getParameters();
        if (!isSupported(params.getSupportedFlashModes(), FlashModes[next]))
            return false;
        params.setFlashMode(FlashModes[next]);
        mCamera.setParameters(params);
        mFlashIndex = next;
        return true;
    }

    // Focus

    /**
     * Tap to focus: focuses on the point where the finger is lifted. Every event of the touch is
     * taken, so the screen's long-press detector sees the whole gesture.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (mCamera == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP)
            focusAt(event, false);
        return true;
    }

    /**
     * Lock: focuses and meters at the point, then keeps focus there and locks the exposure.
     * Unlock: back to continuous focus and automatic exposure.
     */
    public void doAEAFLock(MotionEvent event, boolean lock) {
        if (mCamera == null)
            return;
        if (lock) {
            focusAt(event, true);
            return;
        }
        try {
            mCamera.cancelAutoFocus();
            Camera.Parameters params = mCamera.getParameters();
            if (params.isAutoExposureLockSupported())
                params.setAutoExposureLock(false);
            if (isSupported(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Log.e(TAG, "AE/AF unlock failed", e);
        }
    }

    private void focusAt(MotionEvent event, final boolean lockExposure) {
        try {
            mCamera.cancelAutoFocus();
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(getFocusRect(event), 1000));
            if (params.getMaxNumFocusAreas() > 0)
                params.setFocusAreas(areas);
            if (params.getMaxNumMeteringAreas() > 0)
                params.setMeteringAreas(areas);
            // In auto mode the focus stays where autoFocus leaves it.
            if (isSupported(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(params);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (!lockExposure || camera != mCamera)
                        return;
                    Camera.Parameters p = camera.getParameters();
                    if (p.isAutoExposureLockSupported()) {
                        p.setAutoExposureLock(true);
                        camera.setParameters(p);
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "Focus failed", e);
        }
    }

    /**
     * Area around the touched point in the driver's coordinates (-1000..1000, sensor orientation,
     * mirrored for the front camera). The event may come from a view over the preview, so its
     * screen position is used.
     */
    private Rect getFocusRect(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float[] point = {event.getRawX() - location[0], event.getRawY() - location[1]};

        Matrix matrix = new Matrix();
        matrix.setScale(mIsFront ? -1 : 1, 1);
        matrix.postRotate(mDisplayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        matrix.invert(matrix);
        matrix.mapPoints(point);

        int x = Math.max(-1000 + FocusAreaHalf, Math.min(1000 - FocusAreaHalf, (int) point[0]));
        int y = Math.max(-1000 + FocusAreaHalf, Math.min(1000 - FocusAreaHalf, (int) point[1]));
        return new Rect(x - FocusAreaHalf, y - FocusAreaHalf, x + FocusAreaHalf, y + FocusAreaHalf);
    }

    // Photo

    /**
     * The JPEG bytes always reach the callback later on the main thread, never inside this call,
     * and also when the picture failed (null data).
     */
    public void takePhoto(final Camera.PictureCallback callback) {
        if (mCamera == null)
            return;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    // The preview stops for a picture.
                    if (camera == mCamera && mSurfaceReady)
                        startPreview();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPictureTaken(data, camera);
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed", e);
            final Camera camera = mCamera;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureTaken(null, camera);
                }
            });
        }
    }

    // Video

    /**
     * Starts recording clip mSavedVideoClipCount. False when recording could not start.
     */
    public boolean startRecording() {
        if (mCamera == null || mIsRecording)
            return false;
        String path = DBFileManager.getVideoClipPathAtIndex(mSavedVideoClipCount);
        if (path == null)
            return false;
        // An old file there must not pass for this clip.
        new File(path).delete();

        Camera.Size size = mCamera.getParameters().getPreviewSize();
        try {
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncodingBitRate(3000000);
            mRecorder.setVideoFrameRate(30);
            if (size != null)
                mRecorder.setVideoSize(size.width, size.height);
            mRecorder.setOrientationHint(mSensorOrientation);
            mRecorder.setOutputFile(path);
            mRecorder.setPreviewDisplay(getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "Recording failed to start", e);
            releaseRecorder();
            return false;
        }
        mClipPath = path;
        mIsRecording = true;
        return true;
    }

    /**
     * Ends the clip; it counts in mSavedVideoClipCount when its file holds data. A clip stopped too
     * soon to be valid is deleted and not counted.
     */
    public void stopRecording() {
        if (!mIsRecording)
            return;
        mIsRecording = false;
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        releaseRecorder();

        File clip = new File(mClipPath);
        if (!stopped) {
            clip.delete();
            return;
        }
        if (clip.length() > 0)
            mSavedVideoClipCount++;
        else
            Log.e(TAG, "No clip at " + mClipPath);
    }

    /**
     * Deletes the recorded clips and starts counting again.
     */
    public void clearSavedVideoClips() {
        for (int i = 0; i < mSavedVideoClipCount; i++) {
            String path = DBFileManager.getVideoClipPathAtIndex(i);
            if (path != null)
                new File(path).delete();
        }
        mSavedVideoClipCount = 0;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera lock failed", e);
            }
        }
    }

    // Helpers

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == mIsFront) {
                mCamera = Camera.open(i);
                mSensorOrientation = info.orientation;
                break;
            }
        }
        // No camera listed for the back: open() takes the first back-facing one, if there is one.
        if (mCamera == null && !mIsFront) {
            mCamera = Camera.open();
            mSensorOrientation = 90;
        }

        // From the documentation of Camera.setDisplayOrientation.
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (mIsFront)
            mDisplayOrientation = (360 - (mSensorOrientation + degrees) % 360) % 360;
        else
            mDisplayOrientation = (mSensorOrientation - degrees + 360) % 360;
    }

    /**
     * The supported size closest to the screen's shape (sizes are in sensor orientation, the
     * screen is portrait), the larger one on a tie, with no side over MaxPreviewSide so it can be
     * recorded too.
     */
    private Camera.Size getBestPreviewSize(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes == null)
            return null;
        Point screen = DBUtils.getScreenSize(getContext());
        float target = (float) Math.max(screen.x, screen.y) / Math.max(1, Math.min(screen.x, screen.y));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.max(size.width, size.height) > MaxPreviewSide || size.height <= 0)
                continue;
            float diff = Math.abs((float) size.width / size.height - target);
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean isSupported(List<String> values, String value) {
        return values != null && values.contains(value);
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    // SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null)
            mCamera.stopPreview();
    }
}
