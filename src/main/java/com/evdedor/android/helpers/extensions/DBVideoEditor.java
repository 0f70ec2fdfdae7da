/*
 * Crops recorded clips to a square with ffmpeg and, when there are several, joins them into one
 * file. mergeVideoClips starts a chain in which each crop's onFinish starts the crop of the next
 * clip; after the last one, doMerge concatenates the cropped "_1.mp4" copies into the merged path,
 * while a single clip is cropped straight to that path. cropInSquare does a one-off centered crop
 * of a given file. init must run first, since with no loaded binary both entry points report
 * failure, and results arrive through Callback.onCompleted, where an empty string means failure.
 */
package com.evdedor.android.helpers.extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.evdedor.android.helpers.utils.DBFileManager;
import com.github.kohiyadav.libffmpeg.FFmpeg;
import com.github.kohiyadav.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.kohiyadav.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DBVideoEditor {

    /**
     * Shared instance, so the binary loaded by init is reused across calls.
     */
    public static DBVideoEditor Helper = new DBVideoEditor();
    private final String TAG = DBVideoEditor.class.getName();
    private FFmpeg mFFmpeg;
    /**
     * Set by onSuccess or onFailure of the running command and read in its onFinish to decide
     * whether to go on; it is shared by every run.
     */
    private boolean mIsSuccess = false;

    /**
     * Loads the binary only once; on load failure or an unsupported device the field returns to
     * null.
     */
    public void init(Context context) {
        if (mFFmpeg == null) {
            mFFmpeg = FFmpeg.getInstance(context);
            try {
                mFFmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {

                    @Override
                    public void onFailure() {
                        Log.d(TAG, "LoadBinary onFailure");
                        mFFmpeg = null;
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "LoadBinary onSuccess");
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "LoadBinary onStart");
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "LoadBinary onFinish");
                    }
                });
            } catch (FFmpegNotSupportedException e) {
                e.printStackTrace();
                mFFmpeg = null;
            }
        }
    }

    /**
     * clips is the number of recorded clips, fetched by index from DBFileManager starting at 0. A
     * running command is killed first so the first execute doesn't meet a busy ffmpeg.
     */
    public void mergeVideoClips(int clips, final Callback callback) {

        if (mFFmpeg != null) {

            if (mFFmpeg.isFFmpegCommandRunning()) {
                mFFmpeg.killRunningProcesses();
            }

            cropAndRotateVideoClip(0, clips, callback);
        } else {
            callback.onCompleted("");
        }

    }

    /**
     * Writes the concat demuxer's list, one "file '<path>'" line per path, to a temp file and
     * returns its absolute path, or "/" when writing fails.
     */
    private String generateList(String[] clipPaths) {

        File listFile = null;
        Writer writer = null;
        try {

            // create a temporary file to store the list
            listFile = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));

            // add each video clip to the list file
            for (String clip : clipPaths) {
                // An empty entry stands for a clip whose path was null and is left out.
                if (!clip.isEmpty()) {
                    writer.write("file '" + clip + "'\n");
                }
                Log.d(TAG, "Writing to list file: file '" + clip + "'");
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Wrote list file to " + listFile.getAbsolutePath());

        return listFile.getAbsolutePath();
    }

    /**
     * Crops clip fileIdx, then from onFinish starts clip fileIdx + 1, merges after the last clip,
     * or reports. The square side is the thumbnail's shorter side.
     */
    private void cropAndRotateVideoClip(final int fileIdx, final int fileCnt, final Callback callback) {

        String filePath = DBFileManager.getVideoClipPathAtIndex(fileIdx);

        Bitmap bitmap = getThumbnail(filePath);

        if (bitmap != null && filePath != null) {

            int offsetY;
            int offsetX;
            String transposeMode = "";
            boolean isPortrait = false;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                isPortrait = true;
            }

            int limit = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int videoSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Scales 70 screen pixels to the long side: a 1080x1920 frame on a screen 1920 tall
            // gives 70 / 1920 * 1920 = 70 px.
            offsetY = (int) (70.0f / DBDataKeeper.screenSize.y * videoSize);

            offsetX = 0;

            Log.d(TAG, "Video Width = " + bitmap.getWidth());
            Log.d(TAG, "Video Height = " + bitmap.getHeight());

            // Landscape clips are rotated with transpose before the crop, so the offset stays on
            // Y, the long side.
            if (!isPortrait) {
                transposeMode = "transpose=1,";
            }


            // The cropped copy sits beside the source with "_1" before the extension; doMerge
            // derives the same names.
            final String cropVideoPath = filePath.replace(".mp4", "_1.mp4");

            // With one clip the output goes straight to the merged path, so no concat step is
            // needed.
            String command = "-y -i " + filePath + " -vf " + transposeMode + "crop=" + limit + ":" + limit + ":" + offsetX + ":" + offsetY + " -threads 5 -vcodec mpeg4 -acodec aac -c:v libx264 -strict -2 -preset ultrafast " + (fileCnt == 1 ? DBFileManager.getMergedVideoPath() : cropVideoPath);
            // Collapses double spaces so split(" ") yields no empty arguments.
            command = command.replace("  ", " ");

            final int finalFileIdx = fileIdx;
            try {
                mFFmpeg.execute(command.split(" "), new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        Log.d(TAG, "CropVideo (" + finalFileIdx + ") onSuccess : " + message);
                        mIsSuccess = true;
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.d(TAG, "CropVideo (" + finalFileIdx + ") onProgress : " + message);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d(TAG, "CropVideo (" + finalFileIdx + ") onFailure : " + message);
                        mIsSuccess = false;
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "CropVideo (" + finalFileIdx + ") onStart");
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "CropVideo (" + finalFileIdx + ") onFinish");

                        // Any failed clip ends the whole chain with an empty path.
                        if (!mIsSuccess) {
                            callback.onCompleted("");
                        } else if (finalFileIdx == fileCnt - 1) {
                            // finished to crop(resize) all video clips of the user
                            if (fileCnt == 1) {
                                // no need to merge all
                                String path = DBFileManager.getMergedVideoPath();
                                callback.onCompleted(path);
                            } else {
                                // merge the cropped (resized) video clips of the user
                                doMerge(fileCnt, callback);
                            }
                        } else {
                            // crop (resize) next video clip of the user
                            cropAndRotateVideoClip(finalFileIdx + 1, fileCnt, callback);
                        }


                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
                callback.onCompleted("");
            }

        } else {
            callback.onCompleted("");
        }
    }

    /**
     * Rebuilds the "_1.mp4" names with the same rule as the crop step; a clip with no path becomes
     * "" and generateList skips it.
     */
    private void doMerge(int fileCnt, final Callback callback) {

        String[] filesPath = new String[fileCnt];
        for (int i = 0; i < fileCnt; i++) {
            String filePath = DBFileManager.getVideoClipPathAtIndex(i);
            if (filePath != null) {
                filesPath[i] = filePath.replace(".mp4", "_1.mp4");
            } else {
                filesPath[i] = "";
            }
        }

        String generatedListPath = generateList(filesPath);

        final String path = DBFileManager.getMergedVideoPath();

        if (path == null) {
            callback.onCompleted("");
            return;
        }

        // "-f concat" reads the list file, and "-safe 0" lets it hold absolute paths.
        String command = "-y -f concat -safe 0 -i " + generatedListPath + " -c:v copy -threads 8 -c:v libx264 -strict -2 -preset ultrafast " + path;

        command = command.replace("  ", " ");
        try {
            mFFmpeg.execute(command.split(" "), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.d(TAG, "onSuccess : " + message);
                    mIsSuccess = true;
                }

                @Override
                public void onProgress(String message) {
                    Log.d(TAG, "onProgress : " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "onFailure : " + message);
                    mIsSuccess = false;
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "onStart");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    // The merged path is passed on only after a successful run; otherwise the
                    // caller gets an empty string.
                    String finalPath = "";
                    if (mIsSuccess) {
                        finalPath = path;
                    }
                    callback.onCompleted(finalPath);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            callback.onCompleted("");
        }
    }

    // release() declares IOException in newer SDKs.
    private static void release(MediaMetadataRetriever metadataRetriever) {
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cropping uses only this frame's width and height; returns null when the source can't be
     * read.
     */
    public Bitmap getThumbnail(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap bm = null;
        try {
            metadataRetriever.setDataSource(path);
            bm = metadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
        }
        release(metadataRetriever);
        return bm;
    }

    /**
     * The metadata is in milliseconds and is returned in seconds: "2500" gives 2.5. Unreadable or
     * missing metadata gives 0.
     */
    public float getDuration(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

        long duration = 0;
        try {
            metadataRetriever.setDataSource(path);
            duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        release(metadataRetriever);

        return (float) duration / 1000;
    }

    /**
     * Returns the rotation metadata in degrees, or 0 when it can't be read or parsed.
     */
    private int getVideoOrientation(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

        int orientation = 0;
        try {
            metadataRetriever.setDataSource(path);
            String value = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.d(TAG, "Video Orientation : " + value);
            orientation = Integer.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        release(metadataRetriever);
        return orientation;
    }

    public void cropInSquare(String filePath, Callback callback) {

        // Cleared first because the flag is shared and may still hold an earlier run's result.
        mIsSuccess = false;
        Bitmap bitmap = getThumbnail(filePath);

        if (bitmap != null && filePath != null) {

            int offsetY;
            int offsetX;
            String transposeMode = "";
            boolean isPortrait = false;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                isPortrait = true;
            }

            // Centers the square on the long side: a 1920x1080 frame gives limit 1080 and offsetY
            // (1920 - 1080) / 2 = 420.
            int limit = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int videoSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // center the square crop along the longer side
            offsetY = (videoSize - limit) / 2;

            // a landscape clip is transposed to portrait first, so the long side is vertical
            offsetX = 0;

            Log.d(TAG, "Video Width = " + bitmap.getWidth());
            Log.d(TAG, "Video Height = " + bitmap.getHeight());

            if (!isPortrait) {
                transposeMode = "transpose=1,";
            }


            String destpath = DBFileManager.getMergedVideoPath();

            // spaces in the input path are masked so the argument split keeps the path whole
            String command = "-y -i " + filePath.replace(" ", "???") + " -vf " + transposeMode + "crop=" + limit + ":" + limit + ":" + offsetX + ":" + offsetY + " -threads 5 -vcodec mpeg4 -acodec aac -c:v libx264 -strict -2 -preset ultrafast " + destpath;
            // Real spaces become the "!!!" separator and the masked "???" turn back into spaces,
            // so after split("!!!") a path such as "a b.mp4" stays one argument.
            command = command.replace("  ", " ").replace(" ", "!!!").replace("???", " ");
            // Checked only after the command is built; without a loaded binary the caller gets an
            // empty path.
            if (mFFmpeg == null) {
                callback.onCompleted("");
                return;
            }
            try {
                mFFmpeg.execute(command.split("!!!"), new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        Log.d(TAG, "CropVideo onSuccess : " + message);
                        mIsSuccess = true;
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.d(TAG, "CropVideo onProgress : " + message);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d(TAG, "CropVideo onFailure : " + message);
                        mIsSuccess = false;
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "CropVideo onStart");
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "CropVideo onFinish");
                        String finalPath = "";
                        if (mIsSuccess) {
                            finalPath = destpath;
                        }
                        callback.onCompleted(finalPath);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
                callback.onCompleted("");
            }

        } else {
            callback.onCompleted("");
        }
    }

    /**
     * Receives the output path, or an empty string on any failure.
     */
    public interface Callback {
        void onCompleted(String resultFilePath);
    }

}
