/*
 * Shared constant values: a log tag, preference file and key names, relative cache directories, a
 * cookie store slot and a geocoding URL prefix.
 */
package com.evdedor.android.helpers.others;

import com.loopj.android.http.PersistentCookieStore;

import java.io.File;

public class Constants {

    public static final String TAG = "DUBY ANDROID";
    public static final String DUBY_ANDROID_PREFS = "DUBY_ANDROID_PREFS";

    public static final String PREF_PM_SENT = "pref_pm_sent";
    public static final String PREFS_FIRST_TIME_CREATE_DUBY = "PREFS_F_PASSED_DUBY";
    public static final String PREFS_FIRST_TIME_PASSED_DUBY = "PREFS_F_PASSED_DUBY";
    public static final String PREFS_FIRST_TIME_FOLLOW = "PREFS_F_FOLLOWED_USER";
    public static final String PREFS_FIRST_TIME_SEEN_PROFILE = "PREFS_F_SEEN_PROFILE";

    public static final String PREFS_NEW_MESSAGE_COUNT = "PREFS_NEW_MESSAGE_COUNT";
    public static final String PREFS_NEW_NOTIFICATION_COUNT = "PREFS_NEW_NOTIFICATION_COUNT";
    public static final String PREFS_ALERT = "PREFS_ALERT";

    // direcories where we can cache files
    public static File DIR_ROOT = new File("StreamLive");
    /**
     * These are relative File objects; Logger joins DIR_ROOT's path with DIR_CACHE's name to build
     * its log folder.
     */
    public static File DIR_CACHE = new File("cache");
    public static File DIR_HTML_CACHE = new File("html");
    public static File DIR_DOWNLOADS = new File("downloads");
    public static File DIR_MEDIA = new File("media");

    public static final String NEW_USER_LOCATION = "new_suers_location";
    public static final String USING_DEFAULT_LOCATION = "using_default_location";

    /**
     * Starts as null and stays null until some code assigns it, so readers must check it before
     * use.
     */
    public static PersistentCookieStore MY_COOKIE_STORE = null;

    /**
     * Ends with latlng=, so callers append the coordinates, for example 12.5,45.1, to form the
     * request URL.
     */
    public static final String GOOGLE_REVERSE_GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&key=YOUR_GOOGLE_API_KEY&latlng=";
}
