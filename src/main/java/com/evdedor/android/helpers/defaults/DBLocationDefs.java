/*
 * Default places kept as three parallel arrays of ten entries each. The name at index i goes with
 * the latitude and longitude at the same index.
 */
package com.evdedor.android.helpers.defaults;

public class DBLocationDefs {
    /**
     * Editing one array without editing the other two at the same index breaks the pairing.
     */
    public static String[] defLocations = {
        "Boulder, CO", "Tacoma, WA", "Vancouver, WA", "Sacramento, CA", "Bakersfield, CA", "Spring Valley, NV",
        "Mesa, AZ", "Brooklyn, NY", "Kissimmee, FL", "Austin, TX"
    };

    public static double[] defLatitudes = {
        40.0294203, 47.2428608, 45.6403031, 38.5617255, 35.3211764, 36.0864261, 33.3956236, 
        40.6453531, 28.2992861, 30.3079827
    };

    public static double[] defLongitudes = {-105.3100171, -122.525279, -122.6923343, -121.5829957, -119.1587704, 
    										-115.2966957, -111.8077983, -74.0150372, -81.4352954, -97.8934853
    										   };
}
