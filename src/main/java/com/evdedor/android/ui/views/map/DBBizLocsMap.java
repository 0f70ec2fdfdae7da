/*
 * Shows business locations as map pins and refreshes them each time the camera settles. setBizLocs
 * fills icon and position lists that line up by index with the location list, and showMarkers
 * reads them. On each camera idle, showMarkers samples the on-screen positions through a
 * DBQuadTreeNode tree, removes pins that left the view or the sample, and adds new ones. Visible
 * positions, visible locations and markers stay in three lists aligned by index, and a
 * DBStorefrontsFragment is notified after each pass.
 */
package com.evdedor.android.ui.views.map;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.ui.fragments.explorer.DBStorefrontsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Using this class to display BizLocs on map.
 */
public class DBBizLocsMap
{
    private GoogleMap mGMap;
    private Fragment mFragment;
    private Context mContext;

    // Data
    private List<DBBizLoc> mBizLocs;

    // Some work space caches
    private List<LatLng> mBizGeos = new ArrayList<LatLng>();
    private List<Marker> mMarkers = new ArrayList<Marker>();
    private List<LatLng> mVisibleGeos = new ArrayList<LatLng>();
    private List<BitmapDescriptor> mMarkerIcons = new ArrayList<BitmapDescriptor>();
    /**
     * This is the same list object the constructor received, so the caller sees every removal and
     * addition; it stays index-aligned with mVisibleGeos and mMarkers.
     */
    private List<DBBizLoc> mVisibleLocs;
    private LatLngBounds mPrevBounds;
    private float mPrevZoom = 0;

    // Constructor
    public DBBizLocsMap(Fragment fragment, GoogleMap map, List<DBBizLoc> validBizLocs)
    {
        mContext = fragment.getContext();
        mFragment = fragment;
        mVisibleLocs = validBizLocs;
        mGMap = map;
        // showMarkers reads mBizLocs with no null check, so setBizLocs must be called before the
        // camera first goes idle.
        mGMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                showMarkers();
            }
        });
    }

    public void setBizLocs(List<DBBizLoc> bizLocs)
    {
        mBizLocs = bizLocs;
        mMarkerIcons.clear();
        mBizGeos.clear();
        // After the two clears mMarkerIcons is empty, so this holds for any non-empty list and
        // both caches are refilled; an empty list adds nothing.
        if (mMarkerIcons.size() != mBizLocs.size())
        {
            for (DBBizLoc bizLoc : mBizLocs)
            {
                mMarkerIcons.add(getMarkerIcon(bizLoc));
                mBizGeos.add(new LatLng(bizLoc.latitude, bizLoc.longitude));
            }
        }
    }

    public void showMarkers()
    {
        if (mBizLocs.isEmpty()) {return;}

        // Current zoom level
        float zoom = mGMap.getCameraPosition().zoom;
        LatLngBounds currentBound = mGMap.getProjection().getVisibleRegion().latLngBounds;

        // GKEY and IKEY hold parallel lists: a sampled position and its index into mBizLocs,
        // mMarkerIcons and mBizGeos.
        HashMap<String, List> usfulGeosAndIndexes = getVisableGeosAndIndexes();
        List<LatLng> useGeos = usfulGeosAndIndexes.get(DBQuadTreeNode.GKEY);
        List<Integer> indexs = usfulGeosAndIndexes.get(DBQuadTreeNode.IKEY);
        Log.d("ShowMarkers", "Count = " + useGeos.size());

        // Remove
        for (int i = 0; i < mVisibleGeos.size(); i++)
        {
            // At the same or a larger zoom a pin goes only when it leaves the visible bounds; when
            // zooming out it goes once the fresh sample lacks it. All three aligned lists lose the
            // same index, and i-- rechecks the element that shifted into place.
            if ((mPrevZoom <= zoom && !currentBound.contains(mVisibleGeos.get(i)))
                    || (mPrevZoom > zoom && !useGeos.contains(mVisibleGeos.get(i))))
            {
                mVisibleGeos.remove(i);
                mVisibleLocs.remove(i);
                mMarkers.get(i).remove();
                mMarkers.remove(i);
                i--;
            }
        }

        // Add other markers
        for (int i = 0; i < useGeos.size(); i++)
        {
            LatLng geo = useGeos.get(i);
            // At the same zoom a sampled position is added only if it lay outside the previous
            // bounds; after a zoom change it is added only if no pin shows it yet.
            if ((mPrevZoom != zoom || mPrevBounds == null
                    || !mPrevBounds.contains(geo))
                    && (mPrevZoom == zoom || !mVisibleGeos.contains(geo)))
            {
                mVisibleGeos.add(geo);
                mVisibleLocs.add(mBizLocs.get(indexs.get(i)));
                Marker m = addMarker(geo, mMarkerIcons.get(indexs.get(i)));
                m.setTag(indexs.get(i));
                mMarkers.add(m);
            }
        }
        mPrevBounds = currentBound;
        mPrevZoom = zoom;

        // Notify the fragment.
        if (mFragment instanceof DBStorefrontsFragment) {((DBStorefrontsFragment)mFragment).updateValidLocs();}
    }

    private HashMap<String, List> getVisableGeosAndIndexes()
    {
        int markerCount = 0;
        float zoom = mGMap.getCameraPosition().zoom;
        // Zoom 3 gives depth 3 with 5 per leaf over 64 leaves, zoom 5 depth 2 with 20 over 16, and
        // zoom 10 depth 1 with 80 over 4, so the sample is capped at 320. These static fields are
        // shared with DBClusterMap.
        DBQuadTreeNode.mBottomLevel = zoom < 4 ? 3 : (zoom < 7 ? 2 : 1);
        DBQuadTreeNode.mNeedCount = zoom < 4 ? 5 : (zoom < 7 ? 20 : 80);
        Log.d("ShowMarkers", zoom + " : " + DBQuadTreeNode.mBottomLevel + " : " + DBQuadTreeNode.mNeedCount);
        LatLngBounds bound = mGMap.getProjection()
                .getVisibleRegion().latLngBounds;
        DBQuadTreeNode tree = new DBQuadTreeNode(bound, markerCount);
        for (int i = 0; i < mBizGeos.size(); i++) {tree.addGeoLocAndIndex(mBizGeos.get(i), i);}
        return tree.getGeoLocsAndIndexes();
    }

    // Add a map marker
    private Marker addMarker(LatLng geo, BitmapDescriptor markerIcon)
    {
        Marker m = mGMap.addMarker(new MarkerOptions()
                .position(geo)
                .icon(markerIcon));
        m.setDraggable(false);
        return m;
    }

    // Get the map marker icon
    private BitmapDescriptor getMarkerIcon(DBBizLoc bizLoc)
    {
        // Locations without a user get level -1 before DBLevel picks the pin drawable.
        int level = bizLoc.user == null ? -1 : DBLevel.calcLevel(bizLoc.user.influence);
        return BitmapDescriptorFactory.fromResource(DBLevel.getMapPinResId(mContext, level));
    }
}
