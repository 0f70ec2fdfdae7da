/*
 * Static logging helpers: the exception overloads turn a stack trace into text, write it to a
 * per-name file under the cache folder when debugMode is on, and always send it to the Android
 * log.
 */
package com.evdedor.android.helpers.others;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public abstract class Logger {
    public static boolean debugMode = false;

    public static void write(String name, String message) {
        if (debugMode) {
            Log.wtf("ERORORORORO", message);
        }
        // An empty name falls back to Log, giving the file Log.txt; a null name throws here.
        if (name.length() == 0) {
            name = "Log";
        }
        String path = Constants.DIR_ROOT.getPath();
        // Logs go to StreamLive/cache/log; the shared DIR_CACHE field is left as it is.
        File logDir = new File(path + File.separator + Constants.DIR_CACHE.getName() + File.separator + "log");
        logDir.mkdirs();
        File fileToWrite = new File(logDir, name + ".txt");
        try {
            fileToWrite.createNewFile();
            // The stream opens without append, so each call replaces the file's previous content.
            OutputStream out = new FileOutputStream(fileToWrite);
            out.write(message.getBytes());
            out.close();
        } catch (Exception e) {
        }
    }

    public static void write(String title, Exception e) {
        StackTraceElement[] context = e.getStackTrace();
        String message = new Date().toString() + "\n";
        for (int i = 0; i < context.length; i++) {
            // Each frame becomes one line such as 42->run->Foo->Foo.java, after a first line
            // holding the current date.
            message += context[i].getLineNumber() + "->" + context[i].getMethodName() + "->" + context[i].getClassName() + "->" + context[i].getFileName() + "\n";
        }
        if (debugMode) {
            write(title, message);
        }
        Log.wtf(title, e.getMessage(), e);
    }

    public static void write(Exception e) {
        write("ERROR", e);
    }

    public static void write(String message) {
        write("", message);
    }
}
