/*
 * Records one share of content with its validity, seen flag and coordinates, built from a Parse
 * row or from a map with date and location entries.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.HashMap;

public class DBShare extends DBModel {
    public boolean valid, seen;

    public double latitude, longitude;

    public DBShare(ParseObject obj) {
        super("Share", obj);

        valid = DBParse.getBoolean(obj, "valid");
        seen = DBParse.getBoolean(obj, "seen");

        ParseGeoPoint geo = DBParse.getParseGeoPt(obj, "location");
        if (geo != null) {
            latitude = geo.getLatitude();
            longitude = geo.getLongitude();
        }
    }

    /**
     * This path reads only the date and the location, so valid and seen stay false. The map values
     * must be a Date and a ParseGeoPoint, or else absent.
     */
    public DBShare(HashMap map) {
        super("Share");

        createdAt = (Date) map.get("date");

        ParseGeoPoint geo = (ParseGeoPoint) map.get("location");
        if (geo != null) {
            latitude = geo.getLatitude();
            longitude = geo.getLongitude();
        }
    }
}
