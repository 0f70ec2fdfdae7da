// Stand-in for LibVLC (org.videolan.libvlc): only its Android native code is served, which cannot run
// on the JVM. The library object takes its options and decodes nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    private boolean mReleased;

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }
}
