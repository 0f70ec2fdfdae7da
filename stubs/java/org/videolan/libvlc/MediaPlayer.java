// Stand-in for LibVLC's MediaPlayer (org.videolan.libvlc): only native code is served, so nothing is
// decoded or shown. The player keeps its state (media, playing, volume, scale, aspect ratio, window
// size, attached view) and raises its events on the main looper: MediaChanged on setMedia, Opening
// and Playing on play(), Paused on pause(), Stopped on stop(). With no decoder it never reaches the
// end of a media and knows no video track (getCurrentVideoTrack returns null).
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x101;
        public static final int Buffering = 0x102;
        public static final int Playing = 0x103;
        public static final int Paused = 0x104;
        public static final int Stopped = 0x105;
        public static final int EndReached = 0x106;
        public static final int EncounteredError = 0x107;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private EventListener mListener;
    private Media mMedia;
    private boolean mOpened, mPlaying, mReleased;
    private int mVolume = 100;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        if (mReleased) return;
        mOpened = false;
        mPlaying = false;
        mMedia = media;
        raise(Event.MediaChanged);
    }

    public void play() {
        if (mReleased || mMedia == null || mPlaying) return;
        if (!mOpened) raise(Event.Opening);
        mOpened = true;
        mPlaying = true;
        raise(Event.Playing);
    }

    public void pause() {
        if (!mPlaying) return;
        mPlaying = false;
        raise(Event.Paused);
    }

    public void stop() {
        if (!mOpened) return;
        mOpened = false;
        mPlaying = false;
        raise(Event.Stopped);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setScale(float scale) {
    }

    public void setAspectRatio(String aspectRatio) {
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /** Stops playback and leaves the view; later calls do nothing and pending events are dropped. */
    public void release() {
        mOpened = false;
        mPlaying = false;
        mReleased = true;
        mMedia = null;
        mVout.mCallbacks.clear();
        mVout.detachViews();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void raise(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mListener != null) mListener.onEvent(new Event(type));
            }
        });
    }

    /** The video output: tells its callbacks when the attached view's surface comes and goes. */
    private class Vout implements IVLCVout, SurfaceHolder.Callback {
        private final List<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mView;
        private boolean mAttached, mSurfacesCreated;

        @Override
        public void setVideoView(SurfaceView videoView) {
            mView = videoView;
        }

        @Override
        public void attachViews() {
            if (mView == null || mAttached) return;
            mAttached = true;
            final SurfaceHolder holder = mView.getHolder();
            holder.addCallback(this);
            // A surface that already exists is reported once the caller has added its callbacks.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAttached && !mSurfacesCreated && holder.getSurface() != null
                            && holder.getSurface().isValid()) surfaceCreated(holder);
                }
            });
        }

        @Override
        public void detachViews() {
            if (!mAttached) return;
            mAttached = false;
            mView.getHolder().removeCallback(this);
            if (mSurfacesCreated) surfaceDestroyed(mView.getHolder());
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfacesCreated = true;
            for (Callback cb : new ArrayList<>(mCallbacks)) cb.onSurfacesCreated(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!mSurfacesCreated) return;
            mSurfacesCreated = false;
            for (Callback cb : new ArrayList<>(mCallbacks)) cb.onSurfacesDestroyed(this);
        }
    }
}
