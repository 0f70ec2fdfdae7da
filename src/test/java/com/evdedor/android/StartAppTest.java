/*
 * Launches the manifest's launcher activity, checks it is the splash screen, follows the activity
 * it starts next and checks that this is the first warning screen, printing the visible text of
 * each screen along the way.
 */
package com.evdedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdedor.android.ui.activities.intro.DBIntroWarn1Activity;
import com.evdedor.android.ui.activities.intro.DBSplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: App and the launcher activity under Robolectric, printing what each screen shows. */
public class StartAppTest extends AppTest {

    @Test
    public void launcherStartsAndRoutesAFirstLaunchToTheWarnings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity splash = AppDriver.launch();
        assertEquals(DBSplashActivity.class, splash.getClass());
        System.out.println("== " + splash.getClass().getSimpleName() + "\n" + AppDriver.screenText(splash.getWindow().getDecorView()));

        Activity next = AppDriver.next();
        System.out.println("== " + next.getClass().getSimpleName() + "\n" + AppDriver.screenText(next.getWindow().getDecorView()));
        // Printed before the check, so the text of an unexpected screen still shows in the output.
        assertEquals(DBIntroWarn1Activity.class, next.getClass());
    }
}
