// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). A latitude/longitude rectangle; it crosses the
// 180th meridian when southwest.longitude > northeast.longitude.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false;
        double lng = point.longitude;
        if (southwest.longitude <= northeast.longitude) return lng >= southwest.longitude && lng <= northeast.longitude;
        return lng >= southwest.longitude || lng <= northeast.longitude;
    }

    public LatLng getCenter() {
        double width = northeast.longitude - southwest.longitude;
        if (width < 0) width += 360;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, southwest.longitude + width / 2);
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
