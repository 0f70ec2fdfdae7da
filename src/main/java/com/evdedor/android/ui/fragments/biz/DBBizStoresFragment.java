/*
 * Shows a business's locations as map pins and in a list that starts collapsed to the first
 * location. mBizLocs and mUser are public and must be set before the view is created, because
 * onViewCreated and initViews read mBizLocs.get(0) immediately. The info cell toggles
 * mVisibleLocs, the adapter's backing list, between only the first location and all loaded ones.
 * loadMore fetches the next page at an offset of the current count; addMoreLocs appends it to
 * mBizLocs, pins it and also shows it in the list when the list is expanded.
 */
package com.evdedor.android.ui.fragments.biz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBBizStoresAdapter;
import com.evdedor.android.ui.fragments.DBMapFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class DBBizStoresFragment extends DBMapFragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Must be non-empty; index 0 supplies the title, the first camera position and the phone
     * number.
     */
    public List<DBBizLoc> mBizLocs;
    public DBUser mUser;
    private GoogleMap mGMap;
    private DBBizStoresAdapter mAdapter;
    /**
     * Page size; a response with at least this many items marks that more may exist.
     */
    private final int LIMIT = 100;
    /**
     * Adapter's backing list, holding either the first location only or every loaded location.
     */
    private List<DBBizLoc> mVisibleLocs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_biz_stores;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mHasLoaded) {
            return;
        }

        mHasLoaded = true;
        // The list starts collapsed to the first location.
        mVisibleLocs.add(mBizLocs.get(0));
        initViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGMap = googleMap;
        // The map is cleared first so a repeated map callback does not stack duplicate pins.
        mGMap.clear();

        for (DBBizLoc loc : mBizLocs) {
            addPinToMap(loc);
        }

        DBBizLoc loc = mBizLocs.get(0);
        LatLng latLng = new LatLng(loc.latitude, loc.longitude);
        mGMap.setMaxZoomPreference(DBUtils.calcZoomLevel(1));

        mGMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DBConfig.mapMaxZoomLevel));
        mGMap.getUiSettings().setMapToolbarEnabled(false);

        // user pos.
        DBUser curUser = DBUser.getCurUser();
        LatLng latLng1 = new LatLng(curUser.latitude, curUser.longitude);
        BitmapDescriptor pinBmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current_pin);
        mGMap.addMarker(new MarkerOptions().position(latLng1).icon(pinBmp));
    }

    private void initViews() {
        TextView titleTv = mView.findViewById(R.id.biz_stores_titleTv);
        titleTv.setText(mBizLocs.get(0).name);

        mMapView = mView.findViewById(R.id.biz_stores_map);
        mMapCallback = this;
        // MapView needs its lifecycle calls forwarded, so onCreate and onResume are called here
        // before getMapAsync.
        mMapView.onCreate(null);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        mAdapter = new DBBizStoresAdapter(mThis, mVisibleLocs, mUser);
        // The adapter shows a load-more option when the initial list already fills a whole page.
        mAdapter.mHasMore = mBizLocs.size() >= LIMIT;
        mAdapter.mTotalLocsCount = mBizLocs.size();
        mAdapter.mClickListener = this;
        RecyclerView rv = mView.findViewById(R.id.biz_stores_rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mThis, RecyclerView.VERTICAL, false));
        rv.setAdapter(mAdapter);

        mView.findViewById(R.id.biz_stores_backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mThis.popFragment();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cell_biz_store_directions_btn: {
                // The directions button's tag is a 9-character prefix followed by an index into
                // mBizLocs.
                int i = Integer.valueOf(((String) view.getTag()).substring(9));
                DBActivityHelper.openMapWithDirectionTo(mThis, mBizLocs.get(i));
                break;
            }
            case R.id.cell_biz_stores_info_additional_ll: {
                // The toggle rebuilds mVisibleLocs from scratch: all loaded locations when
                // expanded, and the first one when collapsed.
                mAdapter.mLocsShown = !mAdapter.mLocsShown;
                mVisibleLocs.clear();

                if (mAdapter.mLocsShown) {
                    mVisibleLocs.addAll(mBizLocs);
                } else {
                    mVisibleLocs.add(mBizLocs.get(0));
                }

                mAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.cell_biz_stores_info_load_more_ll: {
                loadMore();
                break;
            }
            case R.id.cell_biz_stores_info_phone_fl: {
                DBActivityHelper.openDialer(mThis, mBizLocs.get(0).formattedPhone);
                break;
            }
            case R.id.cell_biz_stores_info_website_fl: {
                DBActivityHelper.openURL(mThis, mUser.bizWebsite);
                break;
            }
        }
    }

    private void loadMore() {
        DBLoading.show(mThis);
        // The offset is the count already loaded, so each request continues where the last page
        // ended.
        DBBizAPI.getBizLocs(mUser.id, mBizLocs.size(), LIMIT, new APICallback<DBBizLoc>() {
            @Override
            public void onCompleted(List<DBBizLoc> bizLocs, String errorMsg) {
                DBLoading.hide();
                if (handleError(errorMsg)) {
                    addMoreLocs(bizLocs);
                }
            }
        });
    }

    private void addMoreLocs(List<DBBizLoc> bizLocs) {
        for (DBBizLoc bizLoc : bizLocs) {
            mBizLocs.add(bizLoc);
            addPinToMap(bizLoc);
        }

        mAdapter.mHasMore = bizLocs.size() >= LIMIT;
        mAdapter.mTotalLocsCount = mBizLocs.size();
        // New locations go into the visible list only when it is expanded; a collapsed list picks
        // them up on its next expand.
        if (mAdapter.mLocsShown) {
            mVisibleLocs.addAll(bizLocs);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void addPinToMap(DBBizLoc bizLoc) {
        // Pins are skipped until the map is ready; onMapReady then pins every entry in mBizLocs,
        // including those added earlier.
        if (mGMap != null) {
            LatLng latLng = new LatLng(bizLoc.latitude, bizLoc.longitude);
            BitmapDescriptor pinBmp = BitmapDescriptorFactory.fromResource(R.drawable.biz_map_pin);
            mGMap.addMarker(new MarkerOptions().position(latLng).icon(pinBmp));
        }
    }
}
