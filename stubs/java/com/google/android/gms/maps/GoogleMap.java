// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). Nothing is drawn. The map keeps its markers
// (listed by getMarkers()), camera and settings; a camera move changes the camera position at once
// and then raises camera-move-started and camera-idle on the main looper. Clicks are simulated with
// performMarkerClick / performMapClick.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private float mMaxZoom = 21;
    private OnCameraIdleListener mCameraIdleListener;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;

    private final Runnable mIdle = new Runnable() {
        @Override
        public void run() {
            if (mCameraIdleListener != null) mCameraIdleListener.onCameraIdle();
        }
    };

    /** The view gives the size of the projection. */
    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        move(update);
    }

    public void animateCamera(CameraUpdate update) {
        move(update);
    }

    private void move(CameraUpdate update) {
        LatLng target = update.mTarget != null ? update.mTarget : mCamera.target;
        mCamera = new CameraPosition(target, Math.max(0, Math.min(mMaxZoom, update.mZoom)));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraMoveStartedListener != null)
                    mCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
        });
        // Moves in quick succession come to rest once.
        mHandler.removeCallbacks(mIdle);
        mHandler.post(mIdle);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
        if (mCamera.zoom > maxZoom) mCamera = new CameraPosition(mCamera.target, maxZoom);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** A tap on the marker: unless the listener consumes it, the camera centres on the marker. */
    public void performMarkerClick(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) return;
        move(new CameraUpdate(marker.getPosition(), mCamera.zoom));
    }

    /** A tap on the map at the given point. */
    public void performMapClick(LatLng latLng) {
        if (mMapClickListener != null) mMapClickListener.onMapClick(latLng);
    }
}
