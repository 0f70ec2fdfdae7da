/*
 * Full-screen map screen for one duby and its shares. It shows the duby photo, centers a Google
 * map on the duby's coordinates and hands the map to a DBClusterMap that plays the share markers.
 * Its input arrives through the static mDuby and mShares fields, which must be set before the
 * activity starts, because initViews and onMapReady read mDuby without a null check. The cluster
 * map is created once, when the map becomes ready; the replay button and onPause act on it only
 * after that.
 */
package com.evdedor.android.ui.activities.biz;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBShare;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.views.map.DBClusterMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DBBizAdMapActivity extends DBBaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Shared static input that stays set after the activity closes, until another caller
     * overwrites it.
     */
    public static DBDuby mDuby;
    public static List<DBShare> mShares;

    FrameLayout mOverlayFl;
    /**
     * Null until onMapReady runs, so each use is guarded.
     */
    DBClusterMap mClusterMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbiz_admap);

        ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> fixedViews = new ArrayList<>();
        // The top bar gets padding so its content clears the status bar once the layout is drawn
        // behind it.
        fixedViews.add(new Pair<>(findViewById(R.id.topBar), StatusBarOverlapHelper.FixNeeded.PADDING));
        requestFullScreen(fixedViews);

        initViews();
    }

    @Override
    protected void onPause() {
        if (mClusterMap != null) {
            // Stops the marker playback when the screen leaves the foreground; the replay button
            // restarts it through showMarkers(true).
            mClusterMap.stopPlaying();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through DBActivityHelper.popActivity instead of the default finish.
        DBActivityHelper.popActivity(this);
    }

    private void initViews() {
        // Map
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.biz_admap_map)).getMapAsync(this);

        // Duby photo
        ImageView duby_photo = (ImageView) findViewById(R.id.biz_admap_photoIv);
        // An empty imageUrl loads only the placeholder resource; otherwise the placeholder shows
        // until the remote image arrives.
        if (mDuby.imageUrl.isEmpty()) {
            Picasso.with(this).load(DBResource.dubyPlaceholder).into(duby_photo);
        } else {
            Picasso.with(this).load(mDuby.imageUrl).placeholder(DBResource.dubyPlaceholder).into(duby_photo);
        }

        // Overlay
        mOverlayFl = (FrameLayout) findViewById(R.id.cluster_map_overlayFl);

        // Listeners
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.biz_admap_backIv).setOnClickListener(this);
        findViewById(R.id.biz_admap_replayIv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.biz_admap_backIv:
                onBackPressed();
                break;
            case R.id.biz_admap_replayIv:
                if (mClusterMap != null) {
                    mClusterMap.showMarkers(true);
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng center_latlng = new LatLng(mDuby.latitude, mDuby.longitude);
        // The maximum zoom comes from DBUtils.calcZoomLevel(1), while the camera starts at zoom 2
        // centered on the duby.
        googleMap.setMaxZoomPreference(DBUtils.calcZoomLevel(1));
        googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(center_latlng, 2f));
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // The guard keeps the existing cluster map if onMapReady is delivered again, so the shares
        // are not set twice.
        if(mClusterMap == null) {
            mClusterMap = new DBClusterMap(googleMap, mOverlayFl, true);
            mClusterMap.setShares(mShares, mDuby);
        }
    }
}
