package com.evdedor.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.host.HostCamera;
import com.evdedor.android.webapis.DBUserAPI;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** The device side of the camera jobs: camera feature, a media store, the cropper run by hand, test clips. */
final class CameraHost {

    private CameraHost() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device with a camera and a media store. */
    static void setUp() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A new user, signed up as the current user, who follows the given one (so is in their sesh). */
    static void signUpFollowing(String id) {
        AppDriver.signUp();
        AppDriver.Done followed = new AppDriver.Done();
        DBUserAPI.followUser(true, id, followed);
        followed.await("follow");
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static void tap(Activity activity, int id) {
        view(activity, id).performClick();
    }

    /** The picture an ImageView of the screen shows. */
    static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) view(activity, id)).getDrawable()).getBitmap();
    }

    /** A picture put in the gallery. */
    static Uri galleryPhoto(int w, int h) throws Exception {
        return writePhoto(app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()), w, h);
    }

    /** Writes a red JPEG picture to the uri. */
    static Uri writePhoto(Uri uri, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return uri;
    }

    /** A 1 s gray clip with silent sound made by the host's ffmpeg, put in the gallery as a video; its first frame and the length the retriever reports are registered. */
    static Uri galleryVideo(int w, int h, int lengthMs) throws Exception {
        File file = new File(app().getCacheDir(), "gallery" + System.nanoTime() + ".mp4");
        HostCamera.grayClip(file, w, h, 1);
        frame(file.getPath(), w, h);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        return app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Registers the first frame of a video file for MediaMetadataRetriever (the host cannot decode video). */
    static void frame(String path, int w, int h) {
        ShadowMediaMetadataRetriever.addFrame(path, 1L, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /** Width, height and seconds of a video file, read by the host's ffprobe. */
    static String probe(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0:s=x", path).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim().replace('\n', 'x');
        p.waitFor();
        return out;
    }

    /** Waits for the app to start an activity of the class (skipping others it started), then starts it. */
    static <T extends Activity> T next(Class<T> cls) {
        return cls.cast(AppDriver.start(started(cls)));
    }

    static Intent started(Class<?> cls) {
        return started(cls.getSimpleName(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    static Intent started(String what, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        AppDriver.waitUntil(what, () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null)
                if (wanted.test(intent))
                    found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the cropper that the host started for a result, taps "Crop" and hands its result back. */
    static void crop(Activity host) {
        Intent intent = started(CropImageActivity.class);
        Activity cropper = AppDriver.start(intent);
        withText(cropper, "Crop").performClick();
        shadowOf(host).receiveResult(intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The device's media store: rows in memory, each item's bytes in a file of the cache dir. */
    public static class MediaStoreProvider extends ContentProvider {
        private final Map<Uri, ContentValues> mRows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, mRows.size() + 1);
            ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
            if (!row.containsKey(MediaStore.MediaColumns.DATA))
                row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + mRows.size()).getPath());
            mRows.put(item, row);
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ContentValues row = mRows.get(uri);
            if (row == null)
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            ContentValues row = mRows.get(uri);
            if (row != null) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mRows.containsKey(uri) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return mRows.remove(uri) == null ? 0 : 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
