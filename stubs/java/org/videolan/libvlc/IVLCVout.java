// Stand-in for LibVLC's video output interface (org.videolan.libvlc): only native code is served.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);
        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoView);
    void attachViews();
    void detachViews();
    void addCallback(Callback callback);
    void removeCallback(Callback callback);
    void setWindowSize(int width, int height);
    boolean areViewsAttached();
}
