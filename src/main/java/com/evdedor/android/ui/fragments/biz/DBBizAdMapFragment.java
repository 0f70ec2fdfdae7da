/*
 * Shows a full-screen map of where an ad item was shared. The caller sets mShares and mDuby before
 * the view is created. Once the map is ready, a DBClusterMap built with the true flag receives the
 * shares. The replay button calls showMarkers(true) again, and onPause stops playback through
 * stopPlaying.
 */
package com.evdedor.android.ui.fragments.biz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBShare;
import com.evdedor.android.ui.fragments.DBMapFragment;
import com.evdedor.android.ui.views.map.DBClusterMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DBBizAdMapFragment extends DBMapFragment implements View.OnClickListener, OnMapReadyCallback {

    //public vars
    public List<DBShare> mShares;
    public DBDuby mDuby;

    //local vars
    DBClusterMap mClusterMap;

    //controls
    FrameLayout mOverlayFl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_biz_admap;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mHasLoaded) return;
        mHasLoaded = true;

        initViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The camera is centred on the ad's own point at zoom 2, with no latitude offset.
        LatLng latLng = new LatLng(mDuby.latitude, mDuby.longitude);
        googleMap.setMaxZoomPreference(DBUtils.calcZoomLevel(1));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 2));
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Created only here, so the back, replay and pause handlers check for null in case the map
        // never became ready.
        mClusterMap = new DBClusterMap(googleMap, mOverlayFl, true);
        mClusterMap.setShares(mShares, mDuby);
    }

    @Override
    public void onPause() {
        // Playback is stopped before super.onPause so that no marker animation keeps running while
        // the fragment is paused.
        if (mClusterMap != null) mClusterMap.stopPlaying();
        super.onPause();
    }

    private void initViews() {

        mMapView = (MapView) mView.findViewById(R.id.biz_admap_map);

        mMapCallback = this;
        mMapView.onCreate(null);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        ImageView photoIv = (ImageView) mView.findViewById(R.id.biz_admap_photoIv);
        // imageUrl is expected to be non-null. An empty URL shows only the placeholder image.
        if (mDuby.imageUrl.isEmpty()) {
            Picasso.with(mThis).load(DBResource.dubyPlaceholder).into(photoIv);
        } else {
            Picasso.with(mThis).load(mDuby.imageUrl).placeholder(DBResource.dubyPlaceholder).into(photoIv);
        }

        this.mOverlayFl = (FrameLayout) mView.findViewById(R.id.cluster_map_overlayFl);

        setListeners();
    }

    private void setListeners() {

        mView.findViewById(R.id.biz_admap_backIv).setOnClickListener(this);
        mView.findViewById(R.id.biz_admap_replayIv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.biz_admap_backIv:
                mThis.popFragment();
                break;
            case R.id.biz_admap_replayIv:
                // Replay does nothing until the map is ready and mClusterMap exists.
                if (mClusterMap != null) mClusterMap.showMarkers(true);
                break;
        }
    }
}
