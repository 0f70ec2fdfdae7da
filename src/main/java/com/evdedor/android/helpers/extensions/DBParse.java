/*
 * Sets up Parse and offers safe getters. `initialize` registers the subclasses before
 * `Parse.initialize`, which Parse requires. `subscribePush` attaches the current user and sender
 * id to the installation, and `unsubscribePush` removes them. If the save fails with
 * `OBJECT_NOT_FOUND`, the files in the private "Parse" directory are deleted. Each getter returns
 * a fixed default when the key is absent.
 */
package com.evdedor.android.helpers.extensions;

import android.content.Context;
import android.util.Log;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConstants;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.models.others.Comment;
import com.evdedor.android.models.others.Duby;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBParse {
    public static void initialize(Context context) {
        ParseObject.registerSubclass(Duby.class);
        ParseObject.registerSubclass(Comment.class);
        ParseObject.registerSubclass(DubyRequest.Follow.class);
        
        // The app id and server URL come from string resources, and no client key is sent.
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.parse_app_id))
                .server(context.getString(R.string.parse_server_url))
                .clientKey(null)
                .build()
        );

        // Switches the session to a revocable token in the background.
        ParseUser.enableRevocableSessionInBackground();
    }

    public static void subscribePush(final Context context) {
        try {
            final ParseInstallation parseInst = ParseInstallation.getCurrentInstallation();
            
            // The installation is fetched before this check, but nothing is changed or saved when
            // no user is signed in.
            if (ParseUser.getCurrentUser() == null) {
                Log.d("subscribePush", "CurrentUser is null");
                return;
            }

            // The current user gets read and write access, and public read access is added on top.
            ParseACL parseACL = new ParseACL(ParseUser.getCurrentUser());
            parseACL.setPublicReadAccess(true);

            parseInst.setACL(parseACL);

            parseInst.put("user", ParseUser.getCurrentUser());
            parseInst.put("GCMSenderId", DBConstants.GCM_SENDERID);
                    
            parseInst.saveInBackground(new SaveCallback() {
                @Override public void done(ParseException e) {
                    Log.d("subscribePush", e == null ? "Success" : e.getMessage());
                    // Only `OBJECT_NOT_FOUND` clears the cache files; any other error is just
                    // logged.
                    if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND)
                        clearCaches(context);
                }
            });
           } catch (Exception ex) { ex.printStackTrace(); }
       }

    /**
     * Unlike `subscribePush`, this runs and saves even when no user is signed in.
     */
    public static void unsubscribePush(final Context context) {
        try {
            final ParseInstallation parseInst = ParseInstallation.getCurrentInstallation();

            parseInst.remove("user");
            parseInst.remove("GCMSenderId");

            parseInst.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    Log.d("unsubscribePush", e == null ? "Success" : e.getMessage());
                    if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND)
                        clearCaches(context);
                }
            });
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    
    /**
     * Deletes only the plain files directly inside the app's private "Parse" directory;
     * subdirectories are left alone. Each result is logged.
     */
    private static void clearCaches(Context context) {
        try {
            File parseDir = context.getDir("Parse", Context.MODE_PRIVATE);
            boolean exists = parseDir.exists();
            File[] files = parseDir.listFiles();
            
            if (exists && parseDir.length() > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            Log.d("ParseInstallation", "Remove File Success : " + file.getName());
                        } else {
                            Log.d("ParseInstallation", "Remove File Failed");
                        }
                    }       
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * A missing key gives false.
     */
    public static boolean getBoolean(ParseObject obj, String key) {
        return obj.containsKey(key) && obj.getBoolean(key);
    }

    /**
     * A missing key gives 0, the same as a stored 0.
     */
    public static int getInt(ParseObject obj, String key) {
        return obj.containsKey(key) ? obj.getInt(key) : 0;
    }
    
    public static double getDouble(ParseObject obj, String key) {
        return obj.containsKey(key) ? obj.getDouble(key) : 0;
    }

    public static Date getDate(ParseObject obj, String key) {
        // A missing key gives the current time at the moment of the call, so a missing date looks
        // like now.
        return obj.containsKey(key) ? obj.getDate(key) : new Date();
    }

    /**
     * Both a missing key and a stored null give "".
     */
    public static String getString(ParseObject obj, String key) {
        if (obj.containsKey(key)) {
            String val = obj.getString(key);
            return val == null ? "" : val;
        } else {
            return "";
        }
    }

    /**
     * The result is an unchecked generic cast. A missing key gives a new, mutable, empty list.
     */
    public static <T> List<T> getList(ParseObject obj, String key) {
        return (obj.containsKey(key)
                ? obj.getList(key)
                : new ArrayList<T>());
    }

    /**
     * Returns null when the key is missing, so callers must check for it.
     */
    public static ParseObject getParseObj(ParseObject obj, String key) {
        return (obj.containsKey(key) ? obj.getParseObject(key) : null);
    }

    /**
     * Returns null when the key is missing.
     */
    public static ParseGeoPoint getParseGeoPt(ParseObject obj, String key) {
        return (obj.containsKey(key) ? obj.getParseGeoPoint(key) : null);
    }

    /**
     * Returns "" when the key is missing or holds no file; otherwise the file's URL.
     */
    public static String getFileUrl(ParseObject obj, String key) {
        if (obj.containsKey(key)) {
            ParseFile file = obj.getParseFile(key);

            if (file != null) {
                return file.getUrl();
            }
        }

        return "";
    }
}
