// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). The settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMapToolbarEnabled = true;
    private boolean mAllGesturesEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) { mMapToolbarEnabled = enabled; }
    public boolean isMapToolbarEnabled() { return mMapToolbarEnabled; }
    public void setAllGesturesEnabled(boolean enabled) { mAllGesturesEnabled = enabled; }
    public boolean isAllGesturesEnabled() { return mAllGesturesEnabled; }
}
