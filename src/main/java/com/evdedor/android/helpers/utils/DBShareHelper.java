/*
 * Shows a loading indicator and downloads the duby's video or image URL into a new file on a
 * worker thread. Back on the UI thread it hides the indicator and opens a share chooser for that
 * file. A failed download is only logged: the indicator goes away and no chooser appears.
 */
package com.evdedor.android.helpers.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.models.normal.DBDuby;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shares a duby with other apps: its video, or its image, is downloaded into a file that the
 * chooser's app reads through the FileProvider.
 */
public class DBShareHelper {

    public static void shareDuby(final Activity activity, final DBDuby duby) {
        DBLoading.show(activity);
        // The download runs off the main thread because URL.openStream blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = duby.isVideo ? DBFileManager.createVideoFile(activity) : DBFileManager.createImageFile(activity);
                    try (InputStream in = new URL(duby.isVideo ? duby.videoUrl : duby.imageUrl).openStream();
                         OutputStream out = new FileOutputStream(file)) {
                        DBFileManager.copy(in, out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Setting the file to null drops one that may be only partly written, so the
                    // UI step skips sharing.
                    file = null;
                }

                // The anonymous Runnable can only capture a final local, hence this copy.
                final File sharedFile = file;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DBLoading.hide();
                        if (sharedFile != null) startChooser(activity, duby, sharedFile);
                    }
                });
            }
        }).start();
    }

    private static void startChooser(Activity activity, DBDuby duby, File file) {
        try {
            // The authority must match a FileProvider declared in the manifest. Otherwise
            // getUriForFile throws, the catch below logs it, and nothing is shared.
            Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.android.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(duby.isVideo ? "video/*" : "image/*");
            // The read grant lets the chosen app open the content URI without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "Check out my Duby. Duby app is the fastest growing cannabis community online. Follow me, @" + duby.createdBy.username + ", on duby App app.example/download");
            activity.startActivity(Intent.createChooser(intent, "Share to"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
