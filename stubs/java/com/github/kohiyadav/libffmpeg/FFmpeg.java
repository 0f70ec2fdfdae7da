// Stand-in for the ffmpeg wrapper library com.github.kohiyadav.libffmpeg (not served here).
// Runs this machine's ffmpeg binary instead of one bundled in the app; one command at a time,
// on a background thread, with every callback delivered on the main looper.
package com.github.kohiyadav.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Thread mThread;
    private Process mProcess;

    /**
     * The context is ignored and no binary is prepared. The library uses the context to place its
     * own bundled binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FFmpeg();
        }
        return sInstance;
    }

    /** Succeeds when the ffmpeg binary is present and executable. */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This only checks the fixed path and never throws FFmpegNotSupportedException, although
        // the signature declares it. The library throws it when the device cannot run its bundled
        // binary.
        final boolean found = new File(BINARY).canExecute();
        mHandler.post(() -> {
            handler.onStart();
            if (found) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (mThread != null) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        final List<String> args = new ArrayList<>();
        args.add(BINARY);
        args.addAll(Arrays.asList(cmd));
        mHandler.post(handler::onStart);
        mThread = new Thread(() -> run(args, handler));
        mThread.start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return mThread != null;
    }

    /** Stops the running command; its handler gets no further result. */
    public synchronized void killRunningProcesses() {
        if (mProcess != null) {
            mProcess.destroy();
        }
        mProcess = null;
        mThread = null;
    }

    private void run(List<String> args, final FFmpegExecuteResponseHandler handler) {
        Thread me = Thread.currentThread();
        StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            synchronized (this) {
                if (mThread != me) {
                    process.destroy();
                    return;
                }
                mProcess = process;
            }
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                mHandler.post(() -> handler.onProgress(progress));
            }
            success = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            output.append(e.getMessage());
        }
        synchronized (this) {
            if (mThread != me) {
                return;
            }
            mThread = null;
            mProcess = null;
        }
        final String message = output.toString();
        final boolean ok = success;
        mHandler.post(() -> {
            if (ok) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
            handler.onFinish();
        });
    }
}
