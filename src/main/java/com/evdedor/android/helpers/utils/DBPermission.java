/*
 * Asks the user, in a single system request, for any of a fixed set of dangerous permissions the
 * activity does not hold yet. The answer comes back to the activity's onRequestPermissionsResult
 * with this class's request code.
 */
package com.evdedor.android.helpers.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class DBPermission {

    /**
     * This is the code the activity's result callback receives with the answers.
     */
    private static final int REQUEST_CODE = 111;

    /**
     * Asks at once for the runtime permissions not granted yet: camera, storage, audio, location.
     */
    public static void check(Activity activity) {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        List<String> reqPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                reqPermissions.add(permission);
        }
        // When every permission is already granted, no request is made.
        if (!reqPermissions.isEmpty())
            ActivityCompat.requestPermissions(activity, reqPermissions.toArray(new String[0]), REQUEST_CODE);
    }
}
