package com.evdedor.android.ui.views.map;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The quadTree used to pick the geo locations to show on the map.
 */
class DBQuadTreeNode
{
    // Keys
    public static final String GKEY = "geos";
    public static final String IKEY = "indexes";

    // Number of points taken per bottom node and depth of the tree
    static int mNeedCount = 25;
    static int mBottomLevel = 3;

    // Properities
    private LatLngBounds boudingBox;
    private int deepLevel;

    // The array of values hold by this node
    private List<LatLng> geoLocs = new ArrayList<LatLng>();
    private List<Integer> indexs = new ArrayList<Integer>();

    // Sub-Trees
    private DBQuadTreeNode northWest;
    private DBQuadTreeNode northEast;
    private DBQuadTreeNode southWest;
    private DBQuadTreeNode southEast;

    // Constructor
    DBQuadTreeNode(LatLngBounds bbox, int deep)
    {
        boudingBox = bbox;
        deepLevel = deep;
    }

    // Method

    /**
     * Returns false if the boudingBox does not contain the point.
     * If the maximum depth of the tree is not reached, add the point to the
     * correct subtree.
     * If maximum depth is reached, add the point and the index to the
     * values of this node.
     */
    boolean addGeoLocAndIndex(LatLng pt, Integer index)
    {
        // Returning false lets the parent try its next child. A point on a shared edge goes only
        // to the first child that holds it, so none is counted twice.
        if (!boudingBox.contains(pt)) {return false;}
        // Only bottom nodes store points.
        if (deepLevel == mBottomLevel)
        {
            geoLocs.add(pt);
            // With null indexes indexs stays empty; it runs parallel to geoLocs only when every
            // point carries an index.
            if (index != null) {indexs.add(index);}
            return true;
        }

        // Children are created by the first point that reaches this node, so empty areas allocate
        // nothing.
        if (northWest == null)
        {
            double south = boudingBox.southwest.latitude;
            double west = boudingBox.southwest.longitude;
            double north = boudingBox.northeast.latitude;
            double east = boudingBox.northeast.longitude;
            LatLng center = boudingBox.getCenter();
            double centerLt = center.latitude;
            double centerLg = center.longitude;

            // Create sub box
            LatLng nwsw = new LatLng(south, centerLg);
            LatLng nwne = new LatLng(centerLt, east);
            LatLngBounds nwBox = new LatLngBounds(nwsw, nwne);
            northWest = new DBQuadTreeNode(nwBox, deepLevel + 1);

            LatLngBounds neBox = new LatLngBounds(center, boudingBox.northeast);
            northEast = new DBQuadTreeNode(neBox, deepLevel + 1);

            LatLngBounds swBox = new LatLngBounds(boudingBox.southwest, center);
            southWest = new DBQuadTreeNode(swBox, deepLevel + 1);

            // Create sub box
            LatLng sesw = new LatLng(centerLt, west);
            LatLng sene = new LatLng(north, centerLg);
            LatLngBounds seBox = new LatLngBounds(sesw, sene);
            southEast = new DBQuadTreeNode(seBox, deepLevel + 1);
        }
        if (northWest.addGeoLocAndIndex(pt, index)) {return true;}
        if (northEast.addGeoLocAndIndex(pt, index)) {return true;}
        if (southWest.addGeoLocAndIndex(pt, index)) {return true;}
        if (southEast.addGeoLocAndIndex(pt, index)) {return true;}

        // Bad stuff happened.
        return false;
    }

    /**
     * This method returns a hash map of the geo locations and indexes in this
     * quadTree.
     * If this node has a northWest subtree, the values of these subtrees are
     * added to the hash map.
     * If not, the value of this node is added.
     */
    HashMap<String, List> getGeoLocsAndIndexes()
    {
        HashMap<String, List> geoAndIndex = new HashMap<String, List>();
        List<LatLng> geoLocs = new ArrayList<LatLng>();
        List<Integer> indexs = new ArrayList<Integer>();
        if (deepLevel == mBottomLevel)
        {
            // A cell with more than mNeedCount points gives mNeedCount random draws with
            // replacement, e.g. 100 points and 20 needed give 20 draws that may repeat a point.
            // Results can differ between calls on the same data.
            if (this.geoLocs.size() <= mNeedCount)
            {
                Log.d("ShowMarkers", "" + this.geoLocs.size());
                geoLocs.addAll(this.geoLocs);
                indexs.addAll(this.indexs);
            }
            else
            {
                // Just get a random part of points
                Random random = new Random();
                int len = this.geoLocs.size();
                for (int i = 0; i < mNeedCount; i++)
                {
                    int index = random.nextInt(len);
                    geoLocs.add(this.geoLocs.get(index));
                    // Leaves built with null indexes have an empty indexs list, which this check
                    // allows for.
                    if (this.indexs.size() > index)
                    {
                        indexs.add(this.indexs.get(index));
                    }
                }
            }
        }
        else if (northWest != null)
        {
            // Get value from this node's sub nodes (maximum 4 iterations)
            HashMap<String, List> cache;
            // Children are merged in one fixed order, so GKEY and IKEY stay aligned when every
            // point had an index.
            cache = this.northWest.getGeoLocsAndIndexes();
            geoLocs.addAll((List<LatLng>)cache.get(GKEY));
            indexs.addAll((List<Integer>)cache.get(IKEY));
            cache = this.northEast.getGeoLocsAndIndexes();
            geoLocs.addAll((List<LatLng>)cache.get(GKEY));
            indexs.addAll((List<Integer>)cache.get(IKEY));
            cache = this.southWest.getGeoLocsAndIndexes();
            geoLocs.addAll((List<LatLng>)cache.get(GKEY));
            indexs.addAll((List<Integer>)cache.get(IKEY));
            cache = this.southEast.getGeoLocsAndIndexes();
            geoLocs.addAll((List<LatLng>)cache.get(GKEY));
            indexs.addAll((List<Integer>)cache.get(IKEY));
        }
        if (deepLevel == mBottomLevel)
        {
            Log.d("ShowMarkers", geoAndIndex.size() + " ( " + this.geoLocs.size() + " )");
        }
        geoAndIndex.put(GKEY, geoLocs);
        geoAndIndex.put(IKEY, indexs);
        return geoAndIndex;
    }
}
