package com.evdedor.android.helpers.utils;

import android.content.Context;

import com.evdedor.android.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the camera and of shares, all in the app's files folder, which the FileProvider
 * "com.evdedor.android.provider" serves (files-path).
 */
public class DBFileManager {

    /**
     * The taken photo; each new photo overwrites it.
     */
    public static String getPhotoPath() {
        return getPath("photo.jpg");
    }

    /**
     * The recorded clip number index (from 0), e.g. ".../clip2.mp4".
     */
    public static String getVideoClipPathAtIndex(int index) {
        return getPath("clip" + index + ".mp4");
    }

    /**
     * Where the clips of one capture are merged; each capture overwrites it.
     */
    public static String getMergedVideoPath() {
        return getPath("merged.mp4");
    }

    public static boolean savePhotoToFile(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(getPhotoPath())) {
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new empty file with a unique name, e.g. for a camera app to write through the FileProvider.
     */
    public static File createImageFile(Context context) throws IOException {
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", context.getFilesDir());
    }

    public static File createVideoFile(Context context) throws IOException {
        return File.createTempFile("VID_" + System.currentTimeMillis() + "_", ".mp4", context.getFilesDir());
    }

    /**
     * Copies what is left of the stream; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) return null;
                read += count;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Size in MB (1024 × 1024 bytes); 0 for a missing file.
     */
    public static float getFileSize(String path) {
        return new File(path).length() / (1024f * 1024f);
    }

    private static String getPath(String name) {
        return new File(App.getContext().getFilesDir(), name).getAbsolutePath();
    }
}
