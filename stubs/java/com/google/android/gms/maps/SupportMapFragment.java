// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). A fragment whose view is a MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext());
        mMapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : mPending) mMapView.getMapAsync(callback);
        mPending.clear();
        return mMapView;
    }

    /** Callbacks asked for before the view exists are served once it is made. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMapView != null) mMapView.getMapAsync(callback);
        else mPending.add(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) mMapView.onDestroy();
        mMapView = null;
        super.onDestroyView();
    }
}
