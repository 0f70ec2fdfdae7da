package com.evdedor.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdedor.android.AppDriver;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.ui.fragments.home.DubyDetailFragment2;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBIntroAPI;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The home tests' data (users, dubys posted and shared through the app's API) and hands on the screens. */
final class Home {

    private Home() {}

    static final class User {
        final String name = AppDriver.signUp(), id = ParseUser.getCurrentUser().getObjectId();
    }

    static void logIn(User user) {
        AppDriver.Done done = new AppDriver.Done();
        DBIntroAPI.loginWith(user.name, "secret1", done);
        done.await("log in");
    }

    /** Posts a photo duby (with a video clip when video is true) as the current user; returns its id. */
    static String post(String text, boolean video) throws Exception {
        File clip = File.createTempFile("duby", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        AppDriver.Done done = new AppDriver.Done();
        DBDubyAPI.createDuby(video ? clip.getPath() : "", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), text, done);
        done.await("posting");
        return ParseQuery.getQuery("Duby").whereEqualTo("createdBy", ParseUser.getCurrentUser())
                .orderByDescending("createdAt").getFirst().getObjectId();
    }

    static void share(String dubyId, User to) {
        AppDriver.Done done = new AppDriver.Done();
        DBDubyAPI.shareDubyInternal(dubyId, to.id, done);
        done.await("sharing");
    }

    /** Puts out every duby in the current user's feed, so that it is empty. */
    static void clearFeed() {
        for (List<ParseObject> item : Home.<List<List<ParseObject>>>call("getSharedWithMe2"))
            call("voteDuby", "dubyId", item.get(1).getObjectId(), "pass", false);
    }

    /** A cloud function that the app calls, called as the current user. */
    @SuppressWarnings("unchecked")
    static <T> T call(String name, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.put((String) keyValues[i], keyValues[i + 1]);
        try {
            return (T) ParseCloud.callFunction(name, params);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int count(ParseQuery<?> query) {
        try {
            return query.count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ParseQuery<ParseObject> where(String className, String key, String pointerClass, String id) {
        return ParseQuery.getQuery(className).whereEqualTo(key, ParseObject.createWithoutData(pointerClass, id));
    }

    /** The tabs, on the home tab, for the logged-in user. */
    static DBMainTabActivity main() throws Exception {
        DBMainTabActivity main = (DBMainTabActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DBMainTabActivity.class));
        top(main, FFragmentTabLanding.class);
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(DBMainTabActivity main, Class<T> cls) {
        AppDriver.waitUntil(cls.getSimpleName(), () -> cls.isInstance(main.getCurFragment()) && main.getCurFragment().getView() != null);
        return (T) main.getCurFragment();
    }

    /** The duby's detail, pushed by id as the explorer pushes it, once it shows the text. */
    static DBDubyDetailFragment detail(DBMainTabActivity main, String dubyId, String shown) {
        DBFragmentHelper.pushDubyDetail(main, dubyId);
        DBDubyDetailFragment detail = top(main, DBDubyDetailFragment.class);
        shows(detail.getView(), shown);
        return detail;
    }

    /** The duby's old detail, loaded and pushed as a notification row does. */
    static DubyDetailFragment2 oldDetail(DBMainTabActivity main, String dubyId) {
        DubyRequest.getDubyData(main, dubyId, (status, body) -> {
            try {
                DBFragmentHelper.pushDubyDetail2(main, LLandingArrayAdapter.Duby.fromJSON(new JSONObject(body)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return top(main, DubyDetailFragment2.class);
    }

    /** The next activity that the app starts and that matches, skipping the rest (such as the feed's tip). */
    static Intent started(Predicate<Intent> matches) {
        Intent[] started = new Intent[1];
        AppDriver.waitUntil("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && matches.test(started[0]));
        return started[0];
    }

    static <T extends Activity> T next(Class<T> cls) {
        return cls.cast(AppDriver.start(started(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))));
    }

    /** Waits for the share chooser with this content type. */
    static void chooser(String type) {
        started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()) && type.equals(((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getType()));
    }

    static int voteStatus(String dubyId) {
        return Home.<Number>call("voteStatus", "dubyId", dubyId).intValue();
    }

    /** Picks "Camera" in the photo sheet and returns a photo as a camera app would. */
    static void takePhoto(Activity activity) throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        tapDialog("Camera");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppDriver.waitUntil("the camera", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && capture.getAction().equals(started[0].intent.getAction()));
        Uri output = started[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, null);
    }

    static String text(View view) {
        return AppDriver.screenText(view);
    }

    static void shows(View view, String text) {
        AppDriver.waitUntil("\"" + text + "\" on screen", () -> text(view).contains(text));
    }

    /** Waits until the list, scrolled to its end, shows the text. */
    static void showsAtEnd(View list, String text) {
        AppDriver.waitUntil("\"" + text + "\" in the list", () -> {
            if (list instanceof RecyclerView)
                ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
            else
                ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
            return text(list).contains(text);
        });
    }

    static void toast(String text) {
        AppDriver.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the visible text: the nearest clickable view around it, or its list row. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no \"" + text + "\" in\n" + text(root));
        for (; !view.hasOnClickListeners() && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Holds a finger on the list row with this text until a menu opens. */
    static void longPress(AbsListView list, String text) {
        View row = find(list, text);
        while (row.getParent() != list)
            row = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Object before = ShadowDialog.getLatestDialog();
        AppDriver.waitUntil("the long-press menu", () -> ShadowDialog.getLatestDialog() != before);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags a finger across the view from (x0, y0) to (x1, y1) and lifts it. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Swipes the list's row at this position away to the left. */
    static void swipeLeft(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, list.getWidth() * 0.9f, y, 0, y);
    }

    /** Pulls down to refresh; the spinner's animation end, which only drawing reports, is reported as drawing would. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        drag(layout, layout.getWidth() / 2f, 10, layout.getWidth() / 2f, layout.getHeight());
        if (!layout.isRefreshing())
            throw new AssertionError("the pull did not start a refresh");
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (!(layout.getChildAt(i) instanceof RecyclerView))
                end.invoke(layout.getChildAt(i));
    }

    static void alerts(String message) {
        AppDriver.waitUntil("the alert \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Waits for the alert and taps its positive button. */
    static void confirm(String message) {
        alerts(message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps this title in the latest dialog (an action sheet or a menu). */
    static void tapDialog(String title) {
        shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
    }

    /** A private field (static when owner is a class): state the app keeps to itself (a player, the tracker). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
