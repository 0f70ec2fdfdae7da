// Stand-in for LibVLC's Media (org.videolan.libvlc): only native code is served. Nothing is read from a
// media's URI.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    /** The player keeps its own reference, so releasing the caller's one changes nothing. */
    public void release() {
    }

    public static class VideoTrack {

        /** Values of the orientation field. */
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 1;
            public static final int RightTop = 2;
        }

        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        public VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }
}
