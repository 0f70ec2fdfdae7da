// Stand-in for the camera device of the host: Robolectric's Camera gives an empty JPEG and its
// MediaRecorder writes no file. These shadows (robolectric.properties) give what a device's camera
// gives: a plain gray JPEG of the preview size, turned by the rotation set in the parameters, and
// at stop a plain gray clip with silent sound, of the recorded length and the video size turned by
// the orientation hint, made by this machine's ffmpeg.
package com.evdedor.android.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

public final class HostCamera {

    private HostCamera() {}

    /** Width and height, even, as turned by the degrees; 640x480 when unknown. */
    static int[] upright(int width, int height, int degrees) {
        int w = width > 0 ? width : 640, h = height > 0 ? height : 480;
        return degrees % 180 == 0 ? new int[]{w & ~1, h & ~1} : new int[]{h & ~1, w & ~1};
    }

    @Implements(Camera.class)
    public static class CameraShadow extends ShadowCamera {

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, jpeg == null ? null : (empty, camera) -> jpeg.onPictureTaken(picture(), camera));
        }

        private byte[] picture() {
            Camera.Parameters params = getParameters();
            String rotation = params.get("rotation");
            int[] size = upright(params.getPreviewSize().width, params.getPreviewSize().height, rotation == null ? 0 : Integer.parseInt(rotation));
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bitmap.recycle();
            return out.toByteArray();
        }
    }

    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        private int orientationHint;
        private long startTime;

        @Implementation
        protected void setOrientationHint(int degrees) {
            orientationHint = degrees;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            startTime = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            boolean recording = getState() == STATE_RECORDING;
            super.stop();
            if (recording && getOutputPath() != null) {
                int[] size = upright(getVideoWidth(), getVideoHeight(), orientationHint);
                grayClip(new File(getOutputPath()), size[0], size[1], (System.currentTimeMillis() - startTime) / 1000f);
            }
        }
    }

    /** Writes a plain gray clip with silent sound of that size and length, by this machine's ffmpeg. */
    public static void grayClip(File clip, int width, int height, float seconds) {
        String color = String.format(Locale.US, "color=c=gray:s=%dx%d:d=%.2f", width, height, Math.max(seconds, 0.1f));
        try {
            clip.getParentFile().mkdirs();
            Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", color,
                    "-f", "lavfi", "-i", "anullsrc", "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", clip.getAbsolutePath()).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            process.waitFor();
        } catch (Exception e) {
            throw new RuntimeException("No clip from ffmpeg", e);
        }
    }
}
