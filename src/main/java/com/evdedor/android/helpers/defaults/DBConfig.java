/*
 * Holds tunable settings with built-in defaults, which `setConfig` overwrites from a
 * `ParseConfig`. Other code reads the static fields directly, so any read before `setConfig` runs
 * sees the defaults.
 */
package com.evdedor.android.helpers.defaults;

import com.parse.ParseConfig;

public class DBConfig {
    public static int queryLimit = 5000;
    public static int mapMaxZoomLevel = 10;
    public static int maxInfluence = 112;
    public static int minInfluence = 10;
    public static String maintenanceMsg = "", maintenanceUrl = "";
    public static String version = "1.0";

    /**
     * Only `showExploreLock` has an initializer here; `showMaintenance` starts as false.
     */
    public static boolean showMaintenance, showExploreLock = true;

    public static void setConfig(ParseConfig config) {
        queryLimit = config.getInt("query_limit", queryLimit);
        mapMaxZoomLevel = config.getInt("map_max_zoom_level", mapMaxZoomLevel);
        maxInfluence = config.getInt("algo_max_influence", maxInfluence);
        minInfluence = config.getInt("algo_min_influence", minInfluence);
        version = config.getString("version_android", version);
        // The numeric fields and `version` fall back to their current values. The next four fall
        // back to fixed literals instead, so a config without these keys resets them to false, "",
        // "" and true.
        showMaintenance = config.getBoolean("show_maintenance_android", false);
        maintenanceMsg = config.getString("maintenance_message", "");
        maintenanceUrl = config.getString("maintenance_url", "");
        showExploreLock = config.getBoolean("lock_explorer", true);
    }
}
