/*
 * Thin wrappers that build intents and start them on the given context; the animated variants call
 * overridePendingTransition right after startActivity or finish so the chosen slide replaces the
 * system default. Outside targets (web, store, maps) go through view, which only logs when no app
 * can handle the intent. Logout and the main tabs clear the back stack with NEW_TASK and
 * CLEAR_TASK. Both status bar helpers share setStatusBar, which changes only the light-icon flag
 * and keeps the window's other UI flags.
 */
package com.evdedor.android.helpers.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.DBShareWithActivity;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;

/**
 * Opening and closing screens. present/dismiss slide a modal screen up and down; push/pop slide a
 * screen in from and out to the right.
 */
public class DBActivityHelper {

    /**
     * Uses the system's default transition, unlike the present and push variants.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * The context must be an Activity for the animation; views and adapters pass their own.
     */
    public static void presentActivity(Context context, Class<?> cls) {
        present(context, new Intent(context, cls));
    }

    public static void dismissActivity(Activity activity) {
        activity.finish();
        // Must follow finish directly: the screen underneath stays still while this one slides
        // down.
        activity.overridePendingTransition(R.anim.anim_stay, R.anim.anim_slide_out_down);
    }

    public static void pushActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // The new screen enters from the right while the current one leaves to the left;
        // popActivity plays the mirror image.
        activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    public static void popActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Opens the tabs on a cleared task, so no splash or intro screen stays behind it.
     */
    public static void presentMain(Activity activity) {
        Intent intent = new Intent(activity, DBMainTabActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; finish also ends the calling
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * signOut ends the Parse session, clears the prefs and badge and unsubscribes push. The cached
     * user is dropped and the intro opens on a cleared task.
     */
    public static void doLogOut(Context context) {
        DubyRequest.signOut(context);
        DBUser.setCurUser(null);

        Intent intent = new Intent(context, DBIntroActivity.class);
        // NEW_TASK lets this start from a context that is not an Activity, and CLEAR_TASK removes
        // every signed-in screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * An empty url does nothing. One without a scheme, such as "www.x.com", gets "http://".
     */
    public static void openURL(Context context, String url) {
        if (url == null || url.isEmpty()) return;
        if (!url.contains("://")) url = "http://" + url;
        view(context, Uri.parse(url));
    }

    public static void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // The market: scheme opens the store app; without one, the web page opens instead, and
            // if that has no handler either, only a log results.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            view(context, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
        }
    }

    public static void sendEmail(Context context, String address) {
        // fromParts escapes the address itself, and SENDTO with a mailto uri limits the chooser to
        // email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        context.startActivity(Intent.createChooser(intent, "Send email"));
    }

    public static void openDialer(Context context, String phone) {
        try {
            // ACTION_DIAL only fills the number into the dialer, so no call starts without the
            // user.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openMapWithDirectionTo(Context context, DBBizLoc loc) {
        // daddr sets only the destination, as "lat,lng"; the map app picks the start.
        view(context, Uri.parse("http://maps.google.com/maps?daddr=" + loc.latitude + "," + loc.longitude));
    }

    public static void presentShareWith(Activity activity, DBDuby duby) {
        Intent intent = new Intent(activity, DBShareWithActivity.class);
        // The duby goes by id under the key "dubyId", not as an object.
        intent.putExtra("dubyId", duby.id);
        present(activity, intent);
    }

    public static void setStatusBarTransparent(Activity activity) {
        setStatusBar(activity, Color.TRANSPARENT, false);
    }

    /**
     * A light gray bar with dark icons; setStatusBarTransparent restores light icons.
     */
    public static void setStatusBarLightGray(Activity activity) {
        setStatusBar(activity, DBColor.LTGray, true);
    }

    private static void present(Context context, Intent intent) {
        context.startActivity(intent);
        // Only an Activity can override its transition; other contexts start the screen without
        // the slide.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_stay);
    }

    private static void view(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void setStatusBar(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        // setStatusBarColor has no effect while the status bar is translucent, and the window must
        // draw the system bar backgrounds for the color to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the light-status-bar bit changes: flags 0x1 with darkIcons become 0x2001, and go
        // back to 0x1 without.
        decorView.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
