/*
 * Shared base for Robolectric tests that drive the app's main tab activity against a running Parse
 * server. Tests sign up users through AppDriver, open DBMainTabActivity with open, start or
 * openTab, act on views with tap, touch and drag, and read them back with find, text, rowAt and
 * dialog. Each UI step ends in idle so that work queued on the paused main looper runs. All
 * waiting goes through waitFor, which polls a supplier until it returns non-null. Server data is
 * seeded through the app's own APIs (postDuby, sendStory) or raw REST calls (cloud, master), and
 * every activity opened is closed after each test.
 */
package com.evdedor.android.explore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBIntroAPI;
import com.evdedor.android.webapis.DBNotificationAPI;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Supplier;

/**
 * Native graphics mode makes Bitmap creation and JPEG compression in photo and takePhoto produce
 * real image bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ExploreBase extends AppTest {

    /**
     * A signed-up test user: the name AppDriver.signUp returned, the Parse objectId, and the
     * session token that cloud sends so a call runs as this user.
     */
    static final class User {
        String name, id, token;
    }

    /**
     * Every controller built by open is kept here so closeActivities can close it after the test.
     */
    List<ActivityController<?>> mOpened = new ArrayList<>();
    /**
     * Set by start; top and back work on main, so start or openTab must run before them.
     */
    ActivityController<DBMainTabActivity> mController;
    DBMainTabActivity main;

    /**
     * Runs after each test so activities do not outlive the test that opened them.
     */
    @After
    public void closeActivities() {
        for (ActivityController<?> c : mOpened)
            c.close();
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setClass changes the caller's intent to target cls; setup moves the activity through
        // creation up to resumed and visible before it is recorded.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        mOpened.add(c);
        return c;
    }

    /**
     * Id and token are read from the current Parse user right after AppDriver.signUp, so this
     * depends on the sign-up leaving the new user logged in; a later signUp replaces that current
     * user.
     */
    static User signUp() {
        User u = new User();
        u.name = AppDriver.signUp();
        u.id = ParseUser.getCurrentUser().getObjectId();
        u.token = ParseUser.getCurrentUser().getSessionToken();
        return u;
    }

    /**
     * Each step has its own Done and is awaited before the next, so the current user is loaded
     * only after the log-in has finished.
     */
    static void logIn(User u) {
        AppDriver.Done in = new AppDriver.Done(), loaded = new AppDriver.Done();
        DBIntroAPI.loginWith(u.name, "secret1", in);
        in.await("log-in");
        DBIntroAPI.loadCurUser(loaded);
        loaded.await("loading the user");
    }

    static void loadConfig() {
        AppDriver.Done config = new AppDriver.Done();
        DBIntroAPI.loadConfig(config);
        config.await("config");
    }

    /**
     * Config is loaded before the activity starts; tests that need to see the tab before the
     * config arrives call start directly.
     */
    void openTab(int tab) {
        loadConfig();
        start(tab);
    }

    void start(int tab) {
        mController = open(DBMainTabActivity.class, new Intent());
        main = mController.get();
        // Tab items are found by tag, so tab 1 is the view tagged "tabitem1".
        tap(main.mTabBar.findViewWithTag("tabitem" + tab));
    }

    <T extends Fragment> T top(Class<T> cls) {
        // Waits until the current fragment has the requested class and its view exists, so callers
        // never get a fragment whose view is not yet created.
        AppDriver.waitUntil(cls.getSimpleName(), () -> cls.isInstance(main.getCurFragment()) && main.getCurFragment().getView() != null);
        return cls.cast(main.getCurFragment());
    }

    void back() {
        main.popFragment();
        idle();
    }

    static void idle() {
        // Advances the paused main looper by 500 ms, running posted tasks and any delayed ones due
        // in that window; longer delays need another idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    static void touch(View v) {
        // getTop and getLeft are in the parent's coordinates, so the centre is computed there and
        // the events go to the parent; a view at top 100 with height 40 is hit at y = 120. With
        // equal start and end y, drag sends only DOWN and UP.
        float y = v.getTop() + v.getHeight() / 2f;
        drag((View) v.getParent(), v.getLeft() + v.getWidth() / 2f, y, y);
        idle();
    }

    static void drag(View v, float x, float y0, float y1) {
        // All events share down time t. When y0 differs from y1 there are nine MOVE events at
        // tenths of the way, 10 ms apart; dragging from 10 to 1010 moves through 110, 210 up to
        // 910, then UP at 1010 at t + 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; y0 != y1 && i < 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static TextView text(View root, String text) {
        return waitFor("\"" + text + "\" on screen", () -> find(root, text));
    }

    /**
     * Depth-first search in child order; a view that is not VISIBLE hides its whole subtree.
     * Matching is by substring, and the first match found wins.
     */
    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null)
                return t;
        }
        return null;
    }

    /**
     * Climbs parents until the parent is an instance of list, returning that container's direct
     * child, such as the item view of a RecyclerView; v must lie inside such a container.
     */
    static View row(View v, Class<?> list) {
        while (!list.isInstance(v.getParent()))
            v = (View) v.getParent();
        return v;
    }

    /**
     * The scroll runs on every poll because a view holder exists only for a position that has been
     * laid out; until then the result is null and waitFor keeps polling.
     */
    static View rowAt(RecyclerView list, int position) {
        return waitFor("row " + position, () -> {
            list.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        });
    }

    /**
     * The view with that id must exist in row and be a TextView.
     */
    static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the lambda keep the value that ended the wait, so the returned
     * object is the one checked, not a second fetch.
     */
    static <T> T waitFor(String what, Supplier<T> value) {
        Object[] got = new Object[1];
        AppDriver.waitUntil(what, () -> (got[0] = value.get()) != null);
        return (T) got[0];
    }

    /**
     * Only the most recently shown dialog is searched; while no dialog exists the supplier yields
     * null and the wait continues.
     */
    static TextView dialog(String text) {
        return waitFor("a dialog showing \"" + text + "\"", () -> ShadowDialog.getLatestDialog() == null ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * Registers a fake camera for ACTION_IMAGE_CAPTURE so the capture intent resolves, then taps
     * the "Camera" entry of a dialog the caller must have brought up. The JPEG is written to the
     * URI from EXTRA_OUTPUT, and RESULT_OK comes with an empty intent, so the app must read the
     * picture from that URI.
     */
    static void takePhoto(Activity activity) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(dialog("Camera"));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /**
     * A new 64 by 64 single-colour bitmap on each call, usable as both a thumbnail and a story
     * image.
     */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2878C8);
        return bitmap;
    }

    /**
     * After the API call completes, the Duby class is polled for a row with this description, so
     * text must be unique (callers add nonce); the objectId of the first match is returned.
     */
    static String postDuby(String text, String videoPath) {
        AppDriver.Done posted = new AppDriver.Done();
        DBDubyAPI.createDuby(videoPath, photo(), text, posted);
        posted.await("posting a duby");
        return waitFor("the duby", () -> first(ParseQuery.getQuery("Duby").whereEqualTo("description", text))).getObjectId();
    }

    /**
     * The story is sent as whichever user is current when this runs.
     */
    static void sendStory(String toUserId, String caption) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AppDriver.Done sent = new AppDriver.Done();
        DBNotificationAPI.sendStory(new ParseFile("story.jpg", jpeg.toByteArray()), caption, toUserId, "", sent);
        sent.await("sending " + caption);
    }

    /**
     * Any failure, including getFirst finding no row, becomes null, which lets waitFor keep
     * polling.
     */
    static ParseObject first(ParseQuery<ParseObject> query) {
        try {
            return query.getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A pointer with only class and id, used to match pointer columns in queries without fetching
     * the object.
     */
    static ParseObject ptr(String className, String id) {
        return ParseObject.createWithoutData(className, id);
    }

    /**
     * Runs a cloud function with the user's session token, so it acts as that user whoever is
     * logged in on the client.
     */
    static JSONObject cloud(User as, String function, String params) {
        return rest("POST", "functions/" + function, params, "X-Parse-Session-Token", as.token);
    }

    /**
     * Sends the master key, which Parse lets bypass class and object permissions; tests use it to
     * set flags, create rows and read or delete sessions.
     */
    static JSONObject master(String method, String path, String body) {
        return rest(method, path, body, "X-Parse-Master-Key", "evdedor-local-master");
    }

    /**
     * path is appended straight to the server URL resource, and the app id comes from resources
     * too; body is sent as UTF-8 JSON only when not null.
     */
    private static JSONObject rest(String method, String path, String body, String authHeader, String auth) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url) + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
            c.setRequestProperty(authHeader, auth);
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // A status of 400 or more counts as failure: the body is read from the error stream
            // and the test fails with method, path and that body.
            boolean ok = c.getResponseCode() < 400;
            // The "\\A" delimiter makes Scanner return the whole stream as one token.
            String answer = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
            if (!ok)
                throw new AssertionError(method + " " + path + ": " + answer);
            return new JSONObject(answer);
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks only at fields declared by the owner's own runtime class, not inherited ones; the cast
     * to T is unchecked and fails only where the caller uses the value.
     */
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * nanoTime in base 36, so 1000000 becomes "lfls"; tests append it to texts and tags to keep
     * them unique across runs.
     */
    static String nonce() {
        return Long.toString(System.nanoTime(), 36);
    }
}
