// Stand-in for LibVLC (org.videolan.libvlc): only its Android native code is served, which cannot run
// on the JVM. The library object takes its options and decodes nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
