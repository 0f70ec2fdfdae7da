package com.evdedor.android.helpers.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdedor.android.App;
import com.evdedor.android.helpers.extensions.DBDataKeeper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dubys saved for later, by slot number: the image in "saved/duby<num>.jpg" and the video, if
 * any, in "saved/duby<num>.mp4" under the app's files folder. Slots run from 0 to
 * DBDataKeeper.getLastSavedNum(); deleted slots leave gaps.
 */
public class DBSaveManager {

    /**
     * The path of the written image, or null when it could not be written.
     */
    public static String saveDubyImage(Bitmap bitmap, int quality, int num) {
        File file = getFile(num, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) return null;
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the video, since the source path is reused by the next capture. False, with no copy
     * left, when it could not be copied.
     */
    public static boolean saveDubyVideo(String srcPath, int num) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(getFile(num, ".mp4"))) {
            DBFileManager.copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            getFile(num, ".mp4").delete();
            return false;
        }
    }

    /**
     * One map per slot that has an image, oldest first: "image" (Bitmap), "video" (path, "" for
     * none) and "num" (Integer slot).
     */
    public static List<HashMap<String, Object>> getSavedDubys() {
        List<HashMap<String, Object>> dubys = new ArrayList<>();
        for (int num = 0; num <= DBDataKeeper.getLastSavedNum(); num++) {
            File image = getFile(num, ".jpg");
            if (!image.exists()) continue;
            File video = getFile(num, ".mp4");

            HashMap<String, Object> map = new HashMap<>();
            map.put("image", BitmapFactory.decodeFile(image.getAbsolutePath()));
            map.put("video", video.exists() ? video.getAbsolutePath() : "");
            map.put("num", num);
            dubys.add(map);
        }
        return dubys;
    }

    public static void deleteSavedDubyAt(int num) {
        getFile(num, ".jpg").delete();
        getFile(num, ".mp4").delete();
    }

    public static void clearSavedDubys() {
        File[] files = getFolder().listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    private static File getFolder() {
        File folder = new File(App.getContext().getFilesDir(), "saved");
        folder.mkdirs();
        return folder;
    }

    private static File getFile(int num, String extension) {
        return new File(getFolder(), "duby" + num + extension);
    }
}
