package com.evdedor.android.ui.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Tab fragment that may hold a MapView. Subclasses (or views inside them) set mMapView and
 * mMapCallback, call mMapView.onCreate/onResume and getMapAsync themselves; from then on the
 * fragment's lifecycle is forwarded to the map. A null mMapView (e.g. the profile of a non-biz
 * user) is skipped.
 */
public class DBMapFragment extends DBTabBaseFragment {

    public MapView mMapView;
    public OnMapReadyCallback mMapCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMapView != null) mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }
}
