package com.evdedor.android.helpers.others;

import android.content.Context;
import android.location.Location;

public class MockLocationDetector {

    /**
     * True when the location was set by a mock location app.
     */
    public static boolean isLocationFromMockProvider(Context context, Location location) {
        return location.isFromMockProvider();
    }
}
