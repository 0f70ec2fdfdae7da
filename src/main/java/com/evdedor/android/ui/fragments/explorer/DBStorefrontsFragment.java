/*
 * Shows business locations fetched from the server as markers on a Google map, and below it as a
 * horizontal card list of those locations that are in the visible list handed to DBBizLocsMap and
 * have a linked user. The map-ready callback and the network callback can finish in either order.
 * Each hands mBizLocs to DBBizLocsMap, and markers are shown once both the map and the data exist.
 * The card list is the shared mValidBizLocs list: updateValidLocs rebuilds it and marker clicks
 * edit it in place. Card buttons identify their row through a view tag made of a keyword followed
 * by the row index.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBStorefrontsAdapter;
import com.evdedor.android.ui.fragments.DBMapFragment;
import com.evdedor.android.ui.views.map.DBBizLocsMap;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class DBStorefrontsFragment extends DBMapFragment
        implements View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Created in onMapReady and null until then; loadBizMap's callback checks this to decide
     * whether it can show markers itself.
     */
    private DBBizLocsMap mBizLocsMap;
    /**
     * onMarkerClick treats a marker tag as an index into this list, so entries must keep their
     * positions once markers exist.
     */
    private List<DBBizLoc> mBizLocs = new ArrayList<>();  // A copy for locs got from server
    /**
     * Passed by reference to DBBizLocsMap in onMapReady; updateValidLocs reads it to rebuild the
     * card list.
     */
    private List<DBBizLoc> mVisibleLocs = new ArrayList<>();  // Current locs visible on the screen in google map
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<DBBizLoc> mValidBizLocs = new ArrayList<>(); // Filtered from mVisibleLocs
    private RecyclerView recyclerView;
    private DBStorefrontsAdapter mAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_storefronts;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is created again, this guard skips re-creating the map and re-fetching, so
        // loadBizMap does not append the same locations to mBizLocs a second time.
        if (mHasLoaded)
            return;
        mHasLoaded = true;
        picassoTag = "Storefronts";

        initViews();
        loadBizMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The camera centers on the current user's stored coordinates, and that point gets a pin
        // with no tag, which onMarkerClick ignores.
        DBUser user = DBUser.getCurUser();
        LatLng latLng = new LatLng(user.latitude, user.longitude);
        googleMap.setMaxZoomPreference(DBUtils.calcZoomLevel(1));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                latLng, DBUtils.calcZoomLevel(15)));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMarkerClickListener(this);

        // Show current location
        LatLng pos = new LatLng(user.latitude, user.longitude);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(
                R.drawable.ic_map_current_pin);
        googleMap.addMarker(new MarkerOptions().position(pos).icon(icon));

        // If the fetch has already finished, its markers are shown here; otherwise loadBizMap's
        // callback shows them when the data arrives.
        mBizLocsMap = new DBBizLocsMap(this, googleMap, mVisibleLocs);
        mBizLocsMap.setBizLocs(mBizLocs);
        if (!mBizLocs.isEmpty())
            mBizLocsMap.showMarkers();
    }

    @Override
    public void onClick(View v) {
        // Tags are a keyword with the row index appended, and each substring offset equals the
        // keyword's length, e.g. "direction12" gives substring(9) = 12. Views without a tag fall
        // through to the id switch below.
        String tag = (String)v.getTag();
        if (tag != null) {
            if (tag.contains("content")) {
                int pos = Integer.valueOf(tag.substring(7));
                if (mValidBizLocs.get(pos).user != null) {
                    DBFragmentHelper.pushProfile(mThis, mValidBizLocs.get(pos).user.id);
                }
            } else if (tag.contains("poke")) {
                final int idx = Integer.valueOf(tag.substring(4));
                // A poke is refused on the client when the current user's id is already recorded
                // for that location.
                if (mValidBizLocs.get(idx).pokedUserIds.contains(DBUser.getCurUser().id)) {
                    DBAlert.show(mThis, "You have already poked this.");
                    return;
                }
                DBLoading.show(mThis);
                // idx is captured so the callback updates the row that was tapped once the request
                // finishes.
                DBExplorerAPI.getOnDuby(mValidBizLocs.get(idx), new APICallback() {
                    @Override
                    public void onCompleted(String errMsg) {
                        DBLoading.hide();
                        if (!handleError(errMsg))
                            return;
                        DBAlert.show(mThis, "Thank you! We will let them know.");
                        // Recording the id locally lets the duplicate check above work without
                        // reloading the data.
                        mValidBizLocs.get(idx).pokedUserIds.add(DBUser.getCurUser().id);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else if (tag.contains("direction")) {
                int pos = Integer.valueOf(tag.substring(9));
                DBBizLoc cur = mValidBizLocs.get(pos);
                DBActivityHelper.openMapWithDirectionTo(mThis, cur);
            } else if (tag.contains("call")) {
                int pos = Integer.valueOf(tag.substring(4));
                DBActivityHelper.openDialer(mThis, mValidBizLocs.get(pos).formattedPhone);
            }
            return;
        }

        // Only the back button is handled by id; it pops this fragment.
        switch (v.getId()) {
            case R.id.storefronts_back_iv:
                mThis.popFragment();
                break;
        }
    }

    private void initViews() {
        mView.findViewById(R.id.storefronts_back_iv).setOnClickListener(this);
        mMapView = (MapView) mView.findViewById(R.id.storefronts_map);
        mMapCallback = this;
        // A MapView needs its lifecycle calls forwarded before getMapAsync works, so onCreate and
        // onResume are called here, and onMapReady follows once the map is available.
        mMapView.onCreate(null);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        // The adapter gets mValidBizLocs itself, so changes to that list appear after
        // notifyDataSetChanged.
        mAdapter = new DBStorefrontsAdapter(this, mValidBizLocs);
        recyclerView = (RecyclerView) mView.findViewById(R.id.storefronts_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mThis,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);
    }

    private void loadBizMap() {
        // The loading indicator is hidden whatever the result, and processing stops when
        // handleError returns false.
        DBLoading.show(mThis);
        DBExplorerAPI.getBizMap(new APICallback<DBBizLoc>() {
            @Override
            public void onCompleted(List<DBBizLoc> models, String errMsg) {
                DBLoading.hide();
                if (!handleError(errMsg))
                    return;
                mBizLocs.addAll(models);
                // If the map is not ready yet, onMapReady hands these locations over instead.
                if (mBizLocsMap == null)
                    return;
                mBizLocsMap.setBizLocs(mBizLocs);
                mBizLocsMap.showMarkers();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The current-location pin carries no tag. Returning true consumes the click, so the map
        // skips its default marker behavior.
        if (marker.getTag() == null)
            return true;
        int pos = (int)marker.getTag();
        DBBizLoc cur = mBizLocs.get(pos);

        //Scroll to the position of clicked one
        Integer loc = null;
        for (int i = 0; i < mValidBizLocs.size(); i++) {
            if (mValidBizLocs.get(i).id.equals(cur.id)) {
                loc = i;
                break;
            }
        }

        if (loc != null) {
            recyclerView.smoothScrollToPosition(loc);
        } else {
            // Otherwise the location is put at the front. A null-user head entry replaces nothing
            // from updateValidLocs, since that method only adds locations with a user. So it came
            // from an earlier click and is swapped out. E.g. [A,B] plus a click on X (no user)
            // gives [X,A,B], and a later click on Y gives [Y,A,B].
            if (!mValidBizLocs.isEmpty()
                    && mValidBizLocs.get(0).user == null) {
                mValidBizLocs.remove(0);
            }
            mValidBizLocs.add(0, cur);
            mAdapter.notifyDataSetChanged();
            // With a single entry there is nothing to scroll.
            if (mValidBizLocs.size() >= 2) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
        return true;
    }

    /**
     * Update the bizs in the recyclerview to the valid ones on current screen
     */
    public void updateValidLocs() {
        // Keeps only visible locations that have a user, in the order of mVisibleLocs. Entries
        // that onMarkerClick put at the front survive only if they meet the same test.
        mValidBizLocs.clear();
        for (DBBizLoc loc : mVisibleLocs) {
            if (loc.user != null)
                mValidBizLocs.add(loc);
        }
        mAdapter.notifyDataSetChanged();
    }
}
