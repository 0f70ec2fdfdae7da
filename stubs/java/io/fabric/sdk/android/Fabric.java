// Stand-in for Fabric (io.fabric.sdk.android), the kit loader of Crashlytics: not served here.
// No crash reports are sent; the kits are only accepted.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
