// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). A marker icon, kept as its drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
