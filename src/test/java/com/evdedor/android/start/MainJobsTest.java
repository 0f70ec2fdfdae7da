/*
 * Exercises the main tab screen for a signed-up user: each tab's own fragment stack, the explore
 * lock set by DBConfig, push handling through OneSignal, logout from the options, a revoked
 * session at launch, and links in rendered text. Helpers start the tabs activity directly and
 * click tab items found by the tag "tabitem" plus the index. They reach the options through the
 * profile tab's more sheet. installationUser reads the backend's installation record so tests can
 * wait for it to be linked or unlinked. Before each test the static top-user cache is cleared.
 */
package com.evdedor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.App;
import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.camera.DBCameraActivity;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.evdedor.android.ui.fragments.explorer.DBExplorerFragment;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.home.HashTagFragment;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.ui.fragments.profile.DBOptionsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.onesignal.OneSignal;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Comparator;

public class MainJobsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noTopUsersLikeANewProcess() {
        // topUsers is static and would otherwise carry over from an earlier test in the same
        // process.
        DBDataKeeper.topUsers.clear();
    }

    private DBMainTabActivity main() {
        return (DBMainTabActivity) AppDriver.start(new Intent(app, DBMainTabActivity.class));
    }

    private static void tab(DBMainTabActivity main, int index) {
        // Tags run "tabitem0" upward. These tests use 1 for explore, 3 for profile and 4 for
        // camera. idle() runs the posted main-looper work so the switch finishes before the caller
        // checks it.
        main.findViewById(R.id.main_tabbar).findViewWithTag("tabitem" + index).performClick();
        Screens.idle();
    }

    private static void openOptions(DBMainTabActivity main) {
        tab(main, 3);
        Screens.tap(main, R.id.moreBtn);
        Screens.dialogButton("Options").performClick();
        // The fragment transaction completes later, so the test waits for the options to become
        // current.
        AppDriver.waitUntil("the options", () -> main.getCurFragment() instanceof DBOptionsFragment);
    }

    /** The user that the backend holds on this app's installation, or null. */
    private static String installationUser() {
        try {
            // Fetches the installation from the backend, so the link that the app saved there is
            // what gets checked.
            ParseObject installation = ParseObject.createWithoutData("_Installation",
                    ParseInstallation.getCurrentInstallation().getObjectId()).fetch();
            return installation.has("user") ? installation.getParseObject("user").getObjectId() : null;
        } catch (Exception e) {
            // On any failure this returns "?", which is neither null nor a user id, so a wait for
            // either state keeps polling.
            return "?";
        }
    }

    /** Each tab keeps its own stack, back pops the current one, the camera tab presents the camera, permissions are asked. */
    @Test
    public void tabsKeepTheirOwnStacks() {
        AppDriver.signUp();
        DBMainTabActivity main = main();
        // Opening the tabs makes a permission request with request code 112.
        assertEquals(112, shadowOf(main).getLastRequestedPermission().requestCode);
        AppDriver.waitUntil("home", () -> main.getCurFragment() instanceof FFragmentTabLanding);
        openOptions(main);
        tab(main, 1);
        assertTrue(main.getCurFragment() instanceof DBExplorerFragment);
        tab(main, 3);
        assertTrue(main.getCurFragment() instanceof DBOptionsFragment);
        // Back pops the options off tab 3's own stack and leaves the profile.
        main.onBackPressed();
        AppDriver.waitUntil("the profile", () -> main.getCurFragment() instanceof DBProfileFragment);
        tab(main, 4);
        // The camera tab starts the camera activity rather than showing a fragment.
        assertEquals(DBCameraActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    /** Explore is locked for a new user while the config asks for it, and open otherwise. */
    @Test
    public void exploreLockFollowsTheConfig() {
        AppDriver.signUp();
        // The flag is static, so it is saved and restored around the loop.
        boolean was = DBConfig.showExploreLock;
        try {
            for (boolean lock : new boolean[] {true, false}) {
                DBConfig.showExploreLock = lock;
                // Each value gets a fresh activity, and the lock view is visible exactly when the
                // flag is true.
                DBMainTabActivity main = main();
                tab(main, 1);
                assertEquals(lock, main.findViewById(R.id.lockFrameLayout).getVisibility() == View.VISIBLE);
            }
        } finally {
            DBConfig.showExploreLock = was;
        }
    }

    /** The installation is linked to the user; a received push updates the badges, an opened one brings the notifications tab. */
    @Test
    public void pushUpdatesBadgesAndOpensNotifications() throws Exception {
        AppDriver.signUp();
        DBMainTabActivity main = main();
        String me = ParseUser.getCurrentUser().getObjectId();
        // The installation is linked in the background after the tabs open.
        AppDriver.waitUntil("the installation linked", () -> me.equals(installationUser()));
        // A received push of type "comment" sets both the notifications badge and tab badge 0 to
        // "1".
        OneSignal.deliverReceived(new JSONObject().put("type", "comment"));
        AppDriver.waitUntil("the badges", () -> "1".contentEquals(((TextView) main.findViewById(R.id.tabbar_notification_badge_tv)).getText())
                && "1".contentEquals(((TextView) main.findViewById(R.id.main_tabBadgeView).findViewWithTag("badgeTxt0")).getText()));
        // An opened push switches the current fragment to the notifications.
        OneSignal.deliverOpened(new JSONObject().put("type", "comment"));
        AppDriver.waitUntil("the notifications tab", () -> main.getCurFragment() instanceof DBNotificationsFragment);
    }

    /** Logout in the options unlinks the installation, ends the session and returns to the intro. */
    @Test
    public void logOutFromOptionsReturnsToIntro() {
        AppDriver.signUp();
        DBMainTabActivity main = main();
        String me = ParseUser.getCurrentUser().getObjectId();
        AppDriver.waitUntil("the installation linked", () -> me.equals(installationUser()));
        openOptions(main);
        RecyclerView rows = main.findViewById(R.id.options_recyclerView);
        // The Logout row sits far down the list, so it is scrolled into view to get bound.
        rows.scrollToPosition(12);
        AppDriver.waitUntil("the Logout row", () -> Screens.withText(rows, "Logout") != null);
        rows.findContainingItemView(Screens.withText(rows, "Logout")).performClick();
        assertEquals(DBIntroActivity.class, Screens.next().getClass());
        assertNull(ParseUser.getCurrentUser());
        AppDriver.waitUntil("the installation unlinked", () -> installationUser() == null);
    }

    /** A revoked session fails the config load, whose alert logs the user out to the intro. */
    @Test
    public void invalidSessionAtStartLogsOut() throws Exception {
        AppDriver.signUp();
        // A one-slot array lets the callback lambda hand back the session.
        ParseSession[] session = new ParseSession[1];
        ParseSession.getCurrentSessionInBackground((s, e) -> session[0] = s);
        AppDriver.waitUntil("the session", () -> session[0] != null);
        // Deleting the session on the backend makes the next launch's config load fail with an
        // invalid session.
        session[0].delete();
        AppDriver.launch();
        assertEquals(app.getString(R.string.invalid_session), Screens.alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DBIntroActivity.class, Screens.next().getClass());
        assertNull(ParseUser.getCurrentUser());
    }

    /** In rendered text a hashtag opens the hashtag screen, a mention the profile, a URL the browser. */
    @Test
    public void linksInTextOpenTheirScreens() {
        String friend = AppDriver.signUp();
        String friendId = ParseUser.getCurrentUser().getObjectId();
        AppDriver.signUp();
        DBMainTabActivity main = main();
        TextView text = new TextView(main);
        // The text holds three links: a hashtag, a mention and a bare web address.
        App.renderTextView(main, text, "Sun #sunset with @" + friend + " at www.app.example/beach");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Spans are sorted by start so that index 0, 1 and 2 follow the text order.
        Arrays.sort(spans, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals(3, spans.length);
        spans[0].onClick(text);
        // The hashtag screen gets the tag without its "#".
        AppDriver.waitUntil("the hashtag", () -> main.getCurFragment() instanceof HashTagFragment
                && "sunset".equals(((HashTagFragment) main.getCurFragment()).hashTag));
        spans[1].onClick(text);
        AppDriver.waitUntil("the profile", () -> main.getCurFragment() instanceof DBProfileFragment
                && friendId.equals(((DBProfileFragment) main.getCurFragment()).mUserId));
        spans[2].onClick(text);
        Intent browser = Screens.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app.example/beach", browser.getDataString());

        // a tag after a longer tag that starts with it is linked on its own text
        App.renderTextView(main, text, "#sunsets #sun");
        spanned = (Spanned) text.getText();
        spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // In "#sunsets #sun" the second tag starts at 9, because "#sunsets" plus the space takes 9
        // characters. A link placed on the first match would start at 0 instead.
        assertEquals(9, Math.max(spanned.getSpanStart(spans[0]), spanned.getSpanStart(spans[1])));
    }
}
