// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). A marker icon; the stand-in draws no markers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
