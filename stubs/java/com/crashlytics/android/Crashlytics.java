// Stand-in for Crashlytics (com.crashlytics.android), a Fabric kit: not served here. Reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
