package com.evdedor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;
import com.parse.ParseReset;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a user would: launch, wait for the backend, follow screens, read text. */
public final class AppDriver {

    private AppDriver() {}

    /** Runs the main looper (advancing its clock) until the condition holds, while background work finishes. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request is on its way and the main looper has had nothing to run for five steps (half a second of its clock). */
    public static void settle() {
        int[] quiet = {0};
        waitUntil("the last requests", () ->
                (ParseReset.idle() && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) >= 5);
    }

    /** Waits for an app callback that reports "" on success or an error message, and fails on an error. */
    public static final class Done extends APICallback {
        private String error;

        @Override
        public void onCompleted(String error) {
            this.error = error;
        }

        public void await(String what) {
            waitUntil(what, () -> error != null);
            Assert.assertEquals(what, "", error);
        }
    }

    /** A new user, signed up and loaded through the app's own calls, as the current user; returns its username. */
    public static String signUp() {
        String name = "u" + Long.toString(System.nanoTime(), 36);
        Done signedUp = new Done();
        DBIntroAPI.signUpWith(name + "@example.com", name, "secret1", signedUp);
        signedUp.await("sign-up");
        Done loaded = new Done();
        DBIntroAPI.loadCurUser(loaded);
        loaded.await("loading the user");
        return name;
    }

    /** The launcher activity that the manifest names, started and resumed. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start another of its activities (not a permission request), then starts it as the system would. */
    public static Activity next() {
        Intent[] started = new Intent[1];
        waitUntil("an activity to start", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        && started[0].getComponent() != null);
        return start(started[0]);
    }

    /** The visible text of a screen, one view a line. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
