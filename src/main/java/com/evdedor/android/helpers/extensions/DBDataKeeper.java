/*
 * Static store over one `SharedPreferences` file, plus some in-memory lists. `init` must run
 * first, since every preference method uses `sharedData` and would throw `NullPointerException`
 * without it. Notification counters are keyed by each type's `stringVal`. Captions use a prefix
 * plus an index as the key. Recent searches are stored as one Gson JSON string. The screen size in
 * dp is computed once and then cached.
 */
package com.evdedor.android.helpers.extensions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.models.normal.DBUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBDataKeeper {
    private static SharedPreferences sharedData;

    public static List<DBUser> topUsers = new ArrayList<>();
    public static List<String> followingIds = new ArrayList<>();

    public static boolean isDubyCreated;

    /**
     * Set on the first call to `getDeviceScreenSizeInDp`; nothing here resets it, so later calls
     * return the first result.
     */
    static Point screenSize;

    // Keys
    private static final String SHOULD_UPDATE_MESSAGES = "ShouldUpdateMessages";
    private static final String kSavedDubyCount = "SavedDubyCount";
    private static final String kLastSavedNum = "LastSavedNum";
    private static final String kSavedCaption = "SavedCaption";

    public static void init(Context context) {
        // Mode 0 is `Context.MODE_PRIVATE`.
        sharedData = context.getSharedPreferences("DUBY_ANDROID_PREFS", 0);
    }

    /**
     * Returns false only on the first call for this preference file: that call writes the flag,
     * and every later call returns true.
     */
    public static boolean getSeenWarnings() {
        if (!sharedData.contains("seen_warns")) {
            SharedPreferences.Editor editor = sharedData.edit();
            editor.putBoolean("seen_warns", true);
            editor.apply();
            return false;
        }
        return true;
    }

    public static void setNotificationCount(NotificationType type, int value) {
        SharedPreferences.Editor editor = sharedData.edit();
        // The key is the raw `stringVal`, with no prefix. For example, `Message` is stored under
        // "message", in the same namespace as the other keys.
        editor.putInt(type.stringVal, value);
        editor.apply();
    }

    public static int getNotificationCount(NotificationType type) {
        return sharedData.getInt(type.stringVal, 0);
    }

    /**
     * Adds the counter of each listed type. For example, Comment 2 and Message 3 with all others 0
     * gives 5.
     */
    public static int getAllNotifsCount() {
        int count = 0;
        for (NotificationType notificationType : NotificationType.types) {
            count += getNotificationCount(notificationType);
        }
        return count;
    }

    /**
     * Divides the pixel size by the display density and truncates to ints. For example, 1080×1920
     * pixels at density 3.0 gives Point(360, 640).
     */
    public static Point getDeviceScreenSizeInDp(Activity currentActivity) {
        if (screenSize != null) {
            return screenSize;
        }

        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics( outMetrics );

        float scale = currentActivity.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / scale;
        float dpWidth  = outMetrics.widthPixels / scale;

        screenSize = new Point((int) dpWidth, (int) dpHeight);
        return screenSize;
    }

    /**
     * Returns "1.0" if the package lookup throws.
     */
    public static String getCurVersion(Context context) {
        String strVersion = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            strVersion = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    /**
     * Returns 1 if the package lookup throws.
     */
    public static int getCurCode(Context context) {
        int code = 1;
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static void setSavedDubyCount(int value) {
        SharedPreferences.Editor editor = sharedData.edit();
        editor.putInt(kSavedDubyCount, value);
        editor.apply();
    }

    public static int getSavedDubyCount() {
        return sharedData.getInt(kSavedDubyCount, 0);
    }

    public static void setLastSavedNum(int value) {
        SharedPreferences.Editor editor = sharedData.edit();
        editor.putInt(kLastSavedNum, value);
        editor.apply();
    }

    /**
     * -1 means no number has been saved yet, so it stays distinct from a saved 0.
     */
    public static int getLastSavedNum() {
        return sharedData.getInt(kLastSavedNum, -1);
    }

    /**
     * The key is the prefix followed by the index, so index 3 is stored under "SavedCaption3".
     */
    public static void setSavedCaptionAt(int index, String caption) {
        SharedPreferences.Editor editor = sharedData.edit();
        editor.putString(kSavedCaption + index, caption);
        editor.apply();
    }

    public static String getSavedCaptionAt(int index) {
        // Returns "" for an index that was never saved.
        return sharedData.getString(kSavedCaption + index, "");
    }

    public static void saveExplorerRecentSearchResults(List<List<HashMap<String, String>>> recentSearchResults) {
        SharedPreferences.Editor editor = sharedData.edit();
        // The whole list is serialized at once and replaces the previous JSON.
        editor.putString("ExplorerRecentSearchResults", new Gson().toJson(recentSearchResults));
        editor.apply();
    }

    public static List<List<HashMap<String, String>>> getExplorerRecentSearchResults() {
        String jsonStr = sharedData.getString("ExplorerRecentSearchResults", "");
        // A missing or empty entry gives a new empty list, so callers never get null from this
        // path.
        if (jsonStr.isEmpty()) {
            return new ArrayList<>();
        }

        // The anonymous `TypeToken` subclass keeps the full nested generic type, which erasure
        // would otherwise lose, so Gson builds `HashMap<String, String>` entries.
        Type custType = new TypeToken<List<List<HashMap<String, String>>> >(){}.getType();
        return new Gson().fromJson(jsonStr, custType);
    }

    public static void setShouldUpdateMessages(boolean shouldUpdate) {
        SharedPreferences.Editor editor = sharedData.edit();
        editor.putBoolean(SHOULD_UPDATE_MESSAGES, shouldUpdate);
        editor.apply();
    }

    public static boolean getShouldUpdateMessages() {
        return sharedData.getBoolean(SHOULD_UPDATE_MESSAGES, false);
    }

}
