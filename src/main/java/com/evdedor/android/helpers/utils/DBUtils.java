/*
 * Static helpers for a mix of tasks: formatting counts, converting dp and screen sizes, reading
 * string fields from Parse objects, comparing version names, computing distances and angles,
 * summarizing weekly store hours, mapping country names to ISO codes, and resolving MediaStore
 * content URIs to file paths. The methods work on their own, except that getStoreHours takes its
 * day labels from getWeeks. Two static fields act as lazy caches: the screen size and the
 * country-name map are each built on first use and kept for the life of the process.
 */
package com.evdedor.android.helpers.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.parse.ParseObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DBUtils {

    /**
     * Maps each country's display name in the default locale to its two-letter ISO code; filled
     * once by getCountryCode.
     */
    private static HashMap<String, String> mCountryMap;
    private static Point screenSize;

    /**
     * Abbreviates a count with k, m or b. The digit count from log10 is rounded down to a multiple
     * of 3, which picks both the divisor and the suffix. For 1234567 the exponent is 6 and the
     * divisor 1e6, giving 1.23 after two-decimal rounding; that is formatted as 1.2 plus
     * suffixes[1], so 1.2m. Values below 1000 come back as the plain number, as do zero and
     * negatives, where the exponent stays 0.
     */
    public static String getShortStringOfNumber(Integer number) {
        String[] suffixes = new String[]{"k", "m", "b", "t"};
        int floorCount = 0;
        if (number != 0)
            floorCount = (int)Math.log10(number);
        double n;
        if (floorCount >= 3) {
            // round the exponent down to a multiple of 3
            while (floorCount % 3 != 0) {
                floorCount--;
            }
        }
        double dv = Math.pow(10, floorCount);
        if (floorCount >= 3) {
            n = Math.round(number / dv * 100d) / 100d;
        } else {
            n = 0;
        }

        DecimalFormat df = new DecimalFormat("#.#");
        String retString = df.format(n);

        if (n > 0)
            retString += suffixes[floorCount/3 - 1];
        else
            retString = "" + number;

        return retString;
    }

    /**
     * Groups digits with commas in US style regardless of the device locale, e.g. 1234567 becomes
     * 1,234,567.
     */
    public static String getCommaSeparateString(Integer number) {
        return NumberFormat.getInstance(Locale.US).format(number);
    }


    /**
     * Measures the default display once and caches it. Later calls ignore the context and return
     * the same Point object, so later display changes are not seen, and a caller that modifies the
     * returned Point changes the cached value.
     */
    public static Point getScreenSize(Context context) {
        if (screenSize != null) {
            return screenSize;
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        return screenSize;
    }

    /**
     * Converts dp to pixels using densityDpi relative to the 160 dpi baseline, truncating the
     * result; e.g. 16 dp at 480 dpi gives 48 px. A null context yields 0.
     */
    public static int getPxFromDp(Context context, int dp) {
        if (context == null)
            return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.densityDpi / 160d));
        return px;
    }

    /**
     * Returns the string stored under key, or an empty string when the key is absent or getString
     * yields null, so callers never receive null.
     */
    public static String getSafeString(ParseObject object, String key) {
        if (object.containsKey(key)) {
            String obj = object.getString(key);
            return obj != null ? obj : "";
        } else
            return "";
    }

    /**
     * Returns the id of an Android resource declared in /res.
     *
     * @param c              Context used to access the resources
     * @param nameResource   Full name of the resource, with package name and type included. Ex.: com.app.rest:string/yes
     * @param definedType    Type of resource defined  Ex.: string/id/drawable 
     * @param packageName 	 Package where the resource resides. Ex.: com.app.rest
     * @return               the id of the resource, or 0 when not found
     */
    public static int getResourseId(Context c, String nameResource, String definedType, String packageName) throws RuntimeException {
        try {
            Resources res = c.getResources();
            return res.getIdentifier(nameResource, definedType, packageName);
        } catch (Exception e) {
            throw new RuntimeException("Error getting Resource ID.", e);
        }
    }

    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Requires an Activity context because of the cast. Divides the display's pixel size by
     * density, so 1080 by 1920 px at density 3 returns Point(360, 640), width first.
     */
    public static Point getDeviceScreenSizeInDp(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density 	 = context.getResources().getDisplayMetrics().density;
        float dpHeight   = outMetrics.heightPixels / density;
        float dpWidth    = outMetrics.widthPixels / density;

        return new Point((int)dpWidth, (int)dpHeight);
    }

    /**
     * Mutates the existing layout params in place, so the view must already have them;
     * requestLayout is what makes the new width take effect.
     */
    public static void setLayoutWidth(View view, int width) {
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    /**
     * Returns a value in the inclusive range min to max: for 1 and 6, nextInt(6) gives 0 to 5,
     * shifted to 1 to 6. max must be at least min, or nextInt rejects the bound.
     */
    public static int getRandInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Reads this app's versionName from the package manager, returning 1.0 if the lookup throws.
     */
    public static String getCurVersion(Context context){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e){
            e.printStackTrace();
            return "1.0";
        }
    }

    /**
     * Compares dot-separated versions part by part as integers and returns -1, 0 or 1 when the old
     * version is older than, equal to or newer than the new one. So 1.10 beats 1.9 because 10 > 9.
     * When the shared parts match, the one with more parts counts as newer, so 1.2 against 1.2.0
     * gives -1. A non-numeric part throws NumberFormatException from Integer.valueOf.
     */
    public static int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;
        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");
        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);
        for (int i = 0; i < maxIndex; i ++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);
            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }
        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = (oldNumbers.length > newNumbers.length)?1:-1;
        }

        return res;
    }

    /**
     * Returns the distance in miles rounded to one decimal, using Location.distanceTo for meters
     * and 1609 meters per mile; 5000 m gives round(31.07) / 10 = 3.1.
     */
    public static double calcDistance(double lat1, double lon1, double lat2, double lon2) {
        Location loc1 = new Location("Loc1");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);

        Location loc2 = new Location("Loc2");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        float distanceInMeters = loc1.distanceTo(loc2);
        return Math.round(distanceInMeters * 10 / 1609f) / 10d;
    }

    /**
     * Builds a new array on each call, Monday first; getStoreHours relies on index 0 being Monday.
     */
    public static String[] getWeeks() {
        return new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    }

    /**
     * Builds one line per run of consecutive days with equal hours. Example with Mon to Fri at
     * 9-5, Sat at 10-2 and Sun closed: i runs from 1 to 4 without flushing; at i = 5 the run 0..4
     * prints Mon-Fri 9-5; at i = 6 a one-day run prints Sat 10-2 with no range; at i = 7 Sun
     * closed is flushed. Days with equal hours that are not adjacent stay on separate lines.
     */
    public static String getStoreHours(List<String> hours) {
        if (hours.isEmpty())
            return "";

        String[] weeks = getWeeks();
        String storeLabel = "";

        int begin = 0;
        // Entries past the week days are left out.
        int n = Math.min(hours.size(), weeks.length);
        // Running to i == n flushes the last run; the bounds check skips the comparison there.
        for (int i = 1; i <= n; i ++)  {
            if (i < n && hours.get(i).equals(hours.get(i - 1)))
                continue;

            String str = begin == i - 1 ? "" : "-" + weeks[i - 1];
            storeLabel += "\n" + weeks[begin] + str + " " + hours.get(begin);
            begin = i;
        }
        // Drops the newline added before the first line; the loop appends at least one line
        // because the list is not empty here.
        storeLabel = storeLabel.substring(1);

        return storeLabel;
    }

    /**
     * Subtracts log2 of the width from 14 and truncates, never going below 0; a 1080-pixel width
     * gives 14 - 10.08 = 3.92, so 3. Widths of 16384 or more all give 0.
     */
    public static int calcZoomLevel(int screenWidth) {
        int OFFSET = 14;
        int zoomLevel = (int) (OFFSET - Math.log(screenWidth) / Math.log(2));
        return Math.max(0, zoomLevel);
    }

    /**
     * Matches the exact display name in the default locale as it was when the map was first built;
     * unmatched names, including null, fall back to US.
     */
    public static String getCountryCode(String countryName) {
        if (mCountryMap == null) {
            mCountryMap = new HashMap<>();
            for (String iso : Locale.getISOCountries()) {
                Locale l = new Locale("", iso);
                mCountryMap.put(l.getDisplayCountry(), iso);
            }
        }

        if (mCountryMap.containsKey(countryName))
            return mCountryMap.get(countryName);

        return "US";
    }

    /**
     * Returns the angle from center to current in whole degrees, 0 to 359, measured from the
     * positive x axis. atan2 gives -pi to pi, so negatives are shifted by a full turn: a point
     * straight above center on screen, where y is smaller, gives -pi/2, then 270.
     */
    public static int getAngleBetween(Point center, Point current) {
        double rad = Math.atan2(current.y - center.y, current.x - center.x);
        if (rad < 0)
            rad += 2 * Math.PI;
        return (int) (rad * 180 / Math.PI);
    }

    /**
     * Euclidean distance truncated to int, e.g. a 3 by 4 offset gives 5.
     */
    public static int getDistanceBetween(Point p1, Point p2) {
        int z0 = p2.x - p1.x;
        int z1 = p2.y - p1.y;
        double distance = Math.sqrt((z0 * z0) +(z1 * z1));

        return (int) distance;
    }

    /**
     * Queries the DATA column and returns the path from the first row, or an empty string when the
     * query returns no cursor or no rows. Any exception, such as the column being absent for this
     * URI, falls back to the URI's own path.
     */
    public static String getRealImagePathFromURI(Context context, Uri contentUri) {
        try {
            String res = "";
            String[] proj = { MediaStore.Images.Media.DATA };
            @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            try {
                if ((cursor != null) && (cursor.moveToPosition(0))) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    res = cursor.getString(column_index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return res;
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * Same lookup as getRealImagePathFromURI, but against the video DATA column.
     */
    public static String getRealVideoPathFromURI(Context context, Uri contentUri) {
        try {
            String res = "";
            String[] proj = { MediaStore.Video.Media.DATA };
            @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            try {
                if ((cursor != null) && (cursor.moveToPosition(0))) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    res = cursor.getString(column_index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return res;
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

}
