/*
 * One node of DBClusterMap's share tree: a time key, the points sharing it, a representative
 * center, the parent's index and the children's indexes into the group list.
 */
package com.evdedor.android.ui.views.map;

import com.evdedor.android.helpers.utils.DBUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the tree structure of DBClusterMap
 * 
 */
class DBGeoLocGroup
{
    // General info
    int num, prev;
    long time;
    LatLng centerGeo;

    // Relation
    List<LatLng> geoLocs = new ArrayList<LatLng>();
    List<Integer> nexts = new ArrayList<Integer>();

    // Constructor
    DBGeoLocGroup(int pNum, long pTime)
    {
        num = pNum;
        time = pTime;
    }

    // Calculate center for geoLocs
    void calcCenter()
    {
        // Takes the member nearest to the mean by DBUtils.calcDistance as centerGeo and removes it
        // from geoLocs. For example, points at longitude 0, 2 and 10 on one latitude have mean 4,
        // so 2 becomes the center and two points remain. The list must be non-empty, and each
        // further call promotes another member.
        double totalLt = 0.0;
        double totalLg = 0.0;
        for (LatLng geo : geoLocs)
        {
            totalLt = totalLt + geo.latitude;
            totalLg = totalLg + geo.longitude;
        }
        totalLt = totalLt / geoLocs.size();
        totalLg = totalLg / geoLocs.size();
        LatLng center = new LatLng(totalLt, totalLg);
        double minDis = Double.MAX_VALUE;
        int centerIndex = 0;

        for (int i = 0; i < geoLocs.size(); i++)
        {
            LatLng pt = geoLocs.get(i);
            double distance = DBUtils.calcDistance(
                    pt.latitude, pt.longitude, center.latitude, center.longitude);
            if (distance < minDis)
            {
                minDis = distance;
                centerIndex = i;
            }
        }
        centerGeo = geoLocs.get(centerIndex);

        // remove this center from others
        geoLocs.remove(centerIndex);
    }
}
