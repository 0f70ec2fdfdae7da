// Stand-in for Google Maps (com.google.android.gms.maps): not on the class path here (MapView needs
// Play services). A blank FrameLayout that hands its GoogleMap to
// getMapAsync callbacks on the main looper; the lifecycle calls are accepted.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) mMap = new GoogleMap(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onLowMemory() {}
    public void onSaveInstanceState(Bundle outState) {}

    /** Callbacks not yet delivered are dropped. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
