/*
 * Plays a share history on the map as a tree of groups spreading out from a home point, then keeps
 * markers in step with the camera. setShares groups consecutive shares with equal time keys, picks
 * a center for each group and links it to the nearest earlier center, so the groups form a tree
 * rooted at the home group. If the constructor flag is set, the first camera idle runs a replay
 * from the root: each overlay animation ends by placing a marker and spreading from its child
 * group. Later idles sample and diff markers as DBBizLocsMap does, and any camera move cancels a
 * running replay through mCurReplayNum.
 */
package com.evdedor.android.ui.views.map;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBShare;
import com.evdedor.android.ui.anims.DBArrowAnimation;
import com.evdedor.android.ui.anims.DBScaleAnimation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Using this class to show markers as clusters on map to display multiple data
 * points. And show animation for those clusters.
 * 
 */
public class DBClusterMap
{
    private GoogleMap mGMap;
    private Context mContext;
    private FrameLayout mOverlayFl;

    /**
     * Passed as the size argument to both the arrow and the scale animations.
     */
    private int mMarkerLen = 60;

    // Data
    private List<DBGeoLocGroup> mGroups = new ArrayList<DBGeoLocGroup>();

    // Some work space caches
    private List<Marker> mMarkers = new ArrayList<Marker>();
    /**
     * Positions a replay may reveal; spreadFromGroup skips member points outside this list but not
     * child group centers.
     */
    private List<LatLng> mGeosToShow = new ArrayList<LatLng>();
    private List<LatLng> mVisibleGeos = new ArrayList<LatLng>();
    private LatLngBounds mPrevBounds;
    private float mPrevZoom = 0;
    /**
     * Each animation captures this counter when it starts; its end callback does nothing if
     * stopPlaying has raised the counter since.
     */
    private int mCurReplayNum = 0;
    /**
     * True only until the first camera idle after construction, which then plays the replay
     * instead of the plain marker update.
     */
    private boolean needAnim = false;

    // Drawables for resources
    private BitmapDescriptor markIcon;
    private BitmapDescriptor homeIcon;

    // Constructor
    public DBClusterMap(GoogleMap map, FrameLayout overlayFl, boolean bl)
    {
        mGMap = map;
        mGMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
        {
            @Override
            public void onCameraMoveStarted(int reason)
            {
                stopPlaying();
            }
        });
        mGMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                showMarkers(needAnim);
                needAnim = false;
            }
        });
        mOverlayFl = overlayFl;
        needAnim = bl;
        mContext = mOverlayFl.getContext();
        markIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        homeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_store_icon);
    }

    public void setShares(List<DBShare> shares, DBDuby duby)
    {
        // Stops a running replay, whose callbacks hold indexes of the old groups, and removes
        // every map object, the home marker included, before the groups are rebuilt.
        stopPlaying();
        doClear();

        // The root
        DBGeoLocGroup root = new DBGeoLocGroup(0, duby.createdAt.getTime()/60);
        LatLng home = new LatLng(duby.latitude, duby.longitude);
        root.centerGeo = home;
        mGroups.add(root);
        // The home marker is not kept in mMarkers, so replays and marker updates never remove it;
        // only mGMap.clear in doClear does. A home at exactly 0,0 gets no marker.
        if (duby.latitude != 0 || duby.longitude != 0) {addMarker(home, homeIcon);}

        // Process group one by one
        for (int i = 0; i < shares.size(); i++)
        {
            DBShare share = shares.get(i);
            DBGeoLocGroup last = mGroups.get(mGroups.size() - 1);
            long thisTime = share.createdAt.getTime()/60;
            LatLng thisGeo = new LatLng(share.latitude, share.longitude);
            // A share joins a group only if its key equals the last group's key, so only
            // consecutive shares can merge; a new group is numbered one past the last.
            if (thisTime == last.time) {last.geoLocs.add(thisGeo);}
            else
            {
                // Create a new group
                DBGeoLocGroup ng = new DBGeoLocGroup(last.num + 1, thisTime);
                ng.geoLocs.add(thisGeo);
                mGroups.add(ng);
            }
        }

        // Sub-group center and tree relation
        for (int i = 1; i < mGroups.size(); i++)
        {
            // Every group from index 1 was created with one point, so calcCenter has a member to
            // promote. Parents are searched only among lower indexes, so the links form a tree
            // rooted at group 0; on equal distances the lowest index wins.
            mGroups.get(i).calcCenter();
            double minDis = Double.MAX_VALUE;
            int relation = 0;

            // Find the father
            for (int j = 0; j < i; j++)
            {
                LatLng gp1 = mGroups.get(i).centerGeo;
                LatLng gp2 = mGroups.get(j).centerGeo;
                double distance = DBUtils.calcDistance(
                        gp1.latitude, gp1.longitude, gp2.latitude, gp2.longitude);
                if (distance < minDis)
                {
                    minDis = distance;
                    relation = j;
                }
            }
            mGroups.get(i).prev = relation;
            mGroups.get(relation).nexts.add(i);
        }
    }

    public void showMarkers(boolean firstEnd)
    {
        // Group 0 alone means there were no shares.
        if (mGroups.size() <= 1) {return;}

        if (firstEnd)
        {
            // Start to show little animation.
            mGeosToShow.clear();
            // If markers are already shown, the replay reveals just those; otherwise it uses a
            // fresh sample.
            if (mVisibleGeos.isEmpty()) {mGeosToShow.addAll(getVisableGeos());}
            else {mGeosToShow.addAll(mVisibleGeos);}
            stopPlaying();
            // Markers are removed so the replay can add them back one at a time through
            // showMarkerAndSpread.
            prepareForReplay();
            spreadFromGroup(0); // This will trigger other spread.
        }
        else
        {
            // Current zoom level
            float zoom = mGMap.getCameraPosition().zoom;
            LatLngBounds currentBound = mGMap.getProjection().getVisibleRegion().latLngBounds;
            List<LatLng> useGeos = getVisableGeos();

            Log.d("ShowMarkers", "Count = " + useGeos.size());

            // Remove
            for (int i = 0; i < mVisibleGeos.size(); i++)
            {
                // The same remove and add rules as DBBizLocsMap.showMarkers, without location
                // indexes.
                if ((mPrevZoom <= zoom && !currentBound.contains(mVisibleGeos.get(i)))
                        || (mPrevZoom > zoom && !useGeos.contains(mVisibleGeos.get(i))))
                {
                    mVisibleGeos.remove(i);
                    mMarkers.get(i).remove();
                    mMarkers.remove(i);
                    i--;
                }
            }

            // Add other markers
            for (LatLng geo : useGeos)
            {
                if ((mPrevZoom != zoom || mPrevBounds == null || !mPrevBounds.contains(geo))
                         && (mPrevZoom == zoom || !mVisibleGeos.contains(geo)))
                {
                    mVisibleGeos.add(geo);
                    mMarkers.add(addMarker(geo, markIcon));
                }
            }
            mPrevBounds = currentBound;
            mPrevZoom = zoom;
        }
    }

    private List<LatLng> getVisableGeos()
    {
        float zoom = mGMap.getCameraPosition().zoom;
        DBQuadTreeNode.mBottomLevel = zoom < 4 ? 3 : (zoom < 7 ? 2 : 1);
        DBQuadTreeNode.mNeedCount = zoom < 4 ? 5 : (zoom < 7 ? 20 : 80);
        LatLngBounds bound = mGMap.getProjection()
                .getVisibleRegion().latLngBounds;
        DBQuadTreeNode tree = new DBQuadTreeNode(bound, 0);
        // Starting at 1 keeps the home point out of the sample. Null indexes leave the IKEY list
        // empty, so only positions are returned.
        for (int i = 1; i < mGroups.size(); i++)
        {
            DBGeoLocGroup group = mGroups.get(i);
            tree.addGeoLocAndIndex(group.centerGeo, null);
            for (int j = 0; j < group.geoLocs.size(); j++)
            {
                tree.addGeoLocAndIndex(group.geoLocs.get(j), null);
            }
        }
        return tree.getGeoLocsAndIndexes().get(DBQuadTreeNode.GKEY);
    }

    /***************************************************************
     * Codes for play animation used to order the markers
     ***************************************************************/

    public void stopPlaying()
    {
        // A pending end callback from an earlier replay now sees a stale number and stops, which
        // ends the spread chain.
        mCurReplayNum++;
        for (int i = 0; i < mOverlayFl.getChildCount(); i++)
        {
            mOverlayFl.getChildAt(i).clearAnimation();
        }
        mOverlayFl.removeAllViews();
    }

    private void prepareForReplay()
    {
        mVisibleGeos.clear();
        while (mMarkers.size() > 0)
        {
            // Only markers in mMarkers are removed. With mPrevBounds null, the next plain update
            // at the same zoom adds every sampled position.
            mMarkers.get(0).remove();
            mMarkers.remove(0);
        }
        mPrevBounds = null;
    }

    // Spread from the center of a group
    private void spreadFromGroup(int groupPos)
    {
        Log.d("ClusterMap", "spreadFromGroup: " + groupPos);
        Log.d("ClusterMap", mGroups.get(groupPos).nexts.toString());
        LatLng gCenter = mGroups.get(groupPos).centerGeo;
        // Positions come from the current projection, so the distances in doShare are in screen
        // pixels.
        Point centerPoint = mGMap.getProjection().toScreenLocation(gCenter);

        for (LatLng geo : mGroups.get(groupPos).geoLocs)
        {
            // Member points get id -1 and end without spreading; child centers carry their group
            // index and continue the chain.
            if (mGeosToShow.contains(geo)) {doShare(centerPoint, geo, -1);}
        }
        for (int next : mGroups.get(groupPos).nexts)
        {
            doShare(centerPoint, mGroups.get(next).centerGeo, next);
        }
    }

    private void doShare(Point centerPonint, LatLng thisGeo, int gpId)
    {
        Point thisP = mGMap.getProjection().toScreenLocation(thisGeo);
        int distance = DBUtils.getDistanceBetween(centerPonint, thisP);
        // Beyond 150 px an arrow travels from the parent center; nearer points scale in after
        // distance/70 seconds, e.g. 105 px gives a 1500 ms start offset.
        if (distance > 150)
        {
            moveArrowFrom(centerPonint, thisP, thisGeo, gpId, mCurReplayNum);
        }
        else
        {
            float seconds = distance/70.0F;
            animateMakerAppear(seconds, thisP, thisGeo, gpId, mCurReplayNum);
        }
    }

    // This is a complex process, but internal
    private void moveArrowFrom(Point f1, final Point f2, final LatLng thisGeo,
                               final int thisGId, final int curReplayNum)
    {
        final ImageView iv = new ImageView(mContext);
        mOverlayFl.addView(iv);
        DBArrowAnimation scale_zoom = new DBArrowAnimation(iv, f1, f2, mMarkerLen);
        iv.startAnimation(scale_zoom);
        scale_zoom.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A stale number means stopPlaying has run and already removed this view, so no
                // marker is placed.
                if (curReplayNum == mCurReplayNum)
                {
                    iv.clearAnimation();
                    mOverlayFl.removeView(iv);
                    showMarkerAndSpread(thisGeo, thisGId);
                }
            }
        });
    }

    // Animate a marker appear from center.
    private void animateMakerAppear(float seconds, Point f1, final LatLng thisGeo,
                                    final int thisGId, final int curReplayNum)
    {
        final ImageView iv = new ImageView(mContext);
        mOverlayFl.addView(iv);
        DBScaleAnimation scale_zoom = new DBScaleAnimation(iv, f1, mMarkerLen);
        scale_zoom.setStartOffset((int)(seconds * 1000));
        iv.startAnimation(scale_zoom);
        scale_zoom.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (curReplayNum == mCurReplayNum)
                {
                    iv.clearAnimation();
                    showMarkerAndSpread(thisGeo, thisGId);
                }
            }
        });
    }

    // Show marker on map and spread from it.
    private void showMarkerAndSpread(final LatLng thisGeo, final int thisGId)
    {
        // Recording the marker lets the next plain update diff against it and lets
        // prepareForReplay remove it.
        mVisibleGeos.add(thisGeo);
        mMarkers.add(addMarker(thisGeo, markIcon));
        if (thisGId >= 0) {spreadFromGroup(thisGId);}
    }

    /***************************************************************
     * Tools
     ***************************************************************/

    // Add a map marker
    private Marker addMarker(LatLng geo, BitmapDescriptor markerIcon)
    {
        Marker m = mGMap.addMarker(new MarkerOptions()
                .position(geo)
                .icon(markerIcon));
        m.setDraggable(false);
        return m;
    }

    // Clear all info and map data.
    private void doClear()
    {
        // Removes every map object, the home marker included, and mPrevZoom returns to its initial
        // 0.
        mGMap.clear();
        mGroups.clear();
        mMarkers.clear();
        mVisibleGeos.clear();
        mPrevBounds = null;
        mPrevZoom = 0;
    }
}
