package com.evdedor.android.helpers.others;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else the network. Building it throws without
 * the location permission.
 */
public class GPSTracker {

    /**
     * Null when no provider has a location yet.
     */
    public Location location;
    private boolean mIsGPSTrackingEnabled;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) continue;
            mIsGPSTrackingEnabled = true;
            if (location == null) location = manager.getLastKnownLocation(provider);
        }
    }

    /**
     * True when GPS or network location is switched on.
     */
    public boolean getIsGPSTrackingEnabled() {
        return mIsGPSTrackingEnabled;
    }

    /**
     * 0 without a location.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
