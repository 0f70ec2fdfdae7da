package com.evdedor.android.helpers.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.evdedor.android.helpers.defaults.DBConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DBBitmapHelper {

    /**
     * JPEG at the given quality (PNG ignores it), after scaling the longer side down to
     * DBConstants.MAX_IMAGE_SIZE. Null when there is no image or the result is over
     * DBConstants.MAX_IMAGE_BYTES.
     */
    public static byte[] getBytesForUpload(Bitmap bitmap, int quality, boolean isPng) {
        if (bitmap == null || bitmap.isRecycled()) return null;

        int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > DBConstants.MAX_IMAGE_SIZE) {
            float scale = (float) DBConstants.MAX_IMAGE_SIZE / maxSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out))
            return null;
        byte[] bytes = out.toByteArray();
        return bytes.length > DBConstants.MAX_IMAGE_BYTES ? null : bytes;
    }

    /**
     * Null when the uri cannot be read as an image.
     */
    public static Bitmap getBitmapFromMediaUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Clockwise for positive degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scaled, keeping the aspect ratio, to the largest size that fits the screen.
     */
    public static Bitmap getScaledBitmapFitToScreen(Context context, Bitmap bitmap) {
        Point screen = DBUtils.getScreenSize(context);
        float scale = Math.min((float) screen.x / bitmap.getWidth(), (float) screen.y / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file it came from. Without a
     * readable file or orientation the bitmap is returned as it is.
     */
    public static Bitmap getOrientationBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return bitmap;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180: return rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270: return rotateBitmap(bitmap, 270);
                default: return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Thumbnail of the newest image in the gallery, or null when there is none or no access.
     */
    public static Bitmap getLastPhoto(Context context) {
        String[] projection = {MediaStore.Images.Media._ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for a null drawable or one without size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return null;

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
