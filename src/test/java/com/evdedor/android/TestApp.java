package com.evdedor.android;

import static org.robolectric.Shadows.shadowOf;

/**
 * The App that Robolectric starts in tests (it picks "Test" + the manifest's application class).
 * The host has no Google Play services, so binding to its advertising-ID service is refused as on
 * such a device; Robolectric would otherwise accept the binding and never connect, and the
 * Facebook SDK's install report would hold one of AsyncTask's shared pool threads for good in each
 * test, until AsyncTask.execute runs nothing.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
