// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
