package com.evdedor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Objects;

/** Taps, typing and the log-in path on the start screens. */
final class Screens {

    private Screens() {}

    /** The visible view showing exactly this text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The button with this text in a dialog that shows (an action sheet). */
    static View dialogButton(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View button = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (button != null)
                return button;
        }
        throw new AssertionError("no dialog button " + text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        AppDriver.waitUntil("view " + id, () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        AppDriver.waitUntil("field " + id, () -> activity.findViewById(id) != null);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next intent the app started, passing over the runtime permission requests that screens make. */
    static Intent nextIntent() {
        Intent[] started = new Intent[1];
        AppDriver.waitUntil("an activity to start", () -> {
            do {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (started[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction()));
            return started[0] != null;
        });
        return started[0];
    }

    /** Like AppDriver.next, passing over the runtime permission requests. */
    static Activity next() {
        return AppDriver.start(nextIntent());
    }

    /** The next intent that the activity started for a result with this action (null: an explicit one). */
    static Intent startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppDriver.waitUntil("an activity for a result", () -> {
            do {
                started[0] = shadowOf(activity).getNextStartedActivityForResult();
            } while (started[0] != null && !Objects.equals(action, started[0].intent.getAction()));
            return started[0] != null;
        });
        return started[0].intent;
    }

    /** Waits for an alert and returns its message. */
    static String alert() {
        AppDriver.waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Signs up users until a log-in gets the seven top users that bring the home overlay. */
    static void enoughTopUsersForTheOverlay() throws ParseException {
        while (ParseUser.getQuery().count() < 9)
            AppDriver.signUp();
    }

    /** The intro as DBActivityHelper.startActivity opens it. */
    static DBIntroActivity intro() {
        return (DBIntroActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DBIntroActivity.class));
    }

    /** Logs in on the intro's log-in screen and returns the main tabs it opens. */
    static DBMainTabActivity logIn(String username, String password) {
        DBIntroActivity intro = intro();
        tap(intro, R.id.intro_loginBtn);
        type(intro, R.id.login_usernameEt, username);
        type(intro, R.id.login_passwordEt, password);
        tap(intro, R.id.intro_navbar_nextBtn);
        Activity main = next();
        assertEquals(DBMainTabActivity.class, main.getClass());
        return (DBMainTabActivity) main;
    }
}
