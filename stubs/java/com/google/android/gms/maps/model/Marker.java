// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). A marker kept by its GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mOwner;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private Object mTag;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() { return mPosition; }
    public BitmapDescriptor getIcon() { return mIcon; }
    public void setDraggable(boolean draggable) { }
    public void setTag(Object tag) { mTag = tag; }
    public Object getTag() { return mTag; }

    public void remove() {
        mOwner.remove(this);
    }
}
