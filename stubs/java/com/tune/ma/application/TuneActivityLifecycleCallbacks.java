// Stand-in for Tune's activity lifecycle callbacks (com.tune.ma.application): not served here.
// It tracks no sessions.
package com.tune.ma.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registering this class has no effect, because all seven callbacks have empty bodies.
 */
public class TuneActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
