// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services).
// Web-Mercator projection of one camera position onto a view: the world is 256 * 2^zoom pixels wide
// and the camera target is at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double mWorldSize;
    private final double mCenterX, mCenterY;
    private final int mWidth, mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mWorldSize = 256 * Math.pow(2, camera.zoom);
        mCenterX = worldX(camera.target.longitude);
        mCenterY = worldY(camera.target.latitude);
        mWidth = width;
        mHeight = height;
    }

    /** The pixel of the view that shows the point, taking the nearest copy of the wrapped world. */
    public Point toScreenLocation(LatLng point) {
        double dx = worldX(point.longitude) - mCenterX;
        if (dx > mWorldSize / 2) dx -= mWorldSize;
        if (dx < -mWorldSize / 2) dx += mWorldSize;
        double dy = worldY(point.latitude) - mCenterY;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        double south = latitudeAt(mHeight), north = latitudeAt(0);
        double west = -180, east = 180;
        if (mWidth < mWorldSize) {
            west = longitudeAt(0);
            east = longitudeAt(mWidth);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * mWorldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }

    private double longitudeAt(int x) {
        return (mCenterX + x - mWidth / 2.0) / mWorldSize * 360 - 180;
    }

    private double latitudeAt(int y) {
        double wy = Math.max(0, Math.min(mWorldSize, mCenterY + y - mHeight / 2.0));
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * wy / mWorldSize))) - Math.PI / 2);
    }
}
