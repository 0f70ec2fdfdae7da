/*
 * Static wrapper around a single Analytics tracker. `init` creates it; until then every tracking
 * call returns without sending anything.
 */
package com.evdedor.android.helpers.extensions;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DBGATracker {
	
	private static Tracker mTracker;
	
	public static void init(Context context) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		mTracker = analytics.newTracker("UA-XXXXXXXX-X");
	}

	public static void trackScreen(String screenName) { trackScreen(screenName, null); }
	
	public static void trackScreen(String screenName, String event) {
		if (mTracker == null) return;
        mTracker.setScreenName(screenName);
        // A value passed to `set` stays on the tracker for later hits, and a call with a null
        // event does not clear an earlier one.
        if (event != null) mTracker.set("event", event);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackAction(String actionName) {
		if (mTracker == null) return;
        // Every action is sent as an event under the fixed category "Action".
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(actionName).build());
    }
}
