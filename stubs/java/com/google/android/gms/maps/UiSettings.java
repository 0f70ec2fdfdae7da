// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). The settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) { }
    public void setAllGesturesEnabled(boolean enabled) { }
}
