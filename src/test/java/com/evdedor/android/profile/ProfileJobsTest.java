/*
 * Runs the profile tab and its sub-screens against the live back end: each test signs up users
 * through AppDriver, seeds posts, follows, favourites and shares with the API classes, and blocks
 * on AppDriver.Done until each call finishes. It then starts DBMainTabActivity on the profile tab,
 * clicks views found by id or tag, polls with AppDriver.waitUntil until the screen matches, and
 * checks stored state through read, which turns a callback API into a blocking call. The private
 * helpers at the end locate screens, dialogs, grid cells, sheet buttons and options rows that the
 * tests share.
 */
package com.evdedor.android.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.ActivitySetLocation;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.EditProfileActivity;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.evdedor.android.ui.fragments.profile.*;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBIntroAPI;
import com.evdedor.android.webapis.DBProfileAPI;
import com.evdedor.android.webapis.DBUserAPI;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings({"rawtypes", "unchecked"})
public class ProfileJobsTest extends AppTest {

    /** Own profile: header from getProfile, 30 posts a page, the next page by a bottom pull, top order, avatar opens the editor. */
    @Test
    public void ownProfilePagesAndSortsPosts() {
        AppDriver.signUp();
        // The first two sign-ups are the users the oldest post is shared with; their ids are
        // joined with a comma as the share list.
        String others = DBUser.getCurUser().id;
        AppDriver.signUp();
        others += "," + DBUser.getCurUser().id;
        // The last sign-up stays logged in, so every later call runs as this user.
        String me = AppDriver.signUp();
        post(1);
        // 31 posts in total, the first made alone so it is the oldest.
        post(30);
        AppDriver.Done shared = new AppDriver.Done();
        // dubysOf orders oldest first, so get(0) is the lone first post, which is shared with both
        // other users.
        DBDubyAPI.shareDubyInternal(dubysOf(ParseUser.getCurrentUser()).get(0).getObjectId(), others, shared);
        shared.await("sharing the oldest post");

        DBMainTabActivity a = openProfileTab();
        // The grid's first 3 cells come before the posts, so 3 + 30 is the header cells plus one
        // page of 30.
        GridView grid = waitGrid(a, 3 + 30);
        assertTrue(AppDriver.screenText(grid).contains(me));
        AppDriver.settle(); // the tab's second, delayed reload is over
        a.findViewById(R.id.awardIv).performClick(); // with a page missing, the server sends the top order
        // The shared post has a reach of 2, one per user it was shared with, so top order is
        // proven by it leading a page of 30.
        AppDriver.waitUntil("the most shared first", () -> reaches(grid).size() == 30 && reaches(grid).get(0) == 2);
        a.findViewById(R.id.recentIv).performClick();
        waitGrid(a, 3 + 30);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(a.findViewById(R.id.swipeContainer), "mListener"))
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitGrid(a, 3 + 31);
        List<Integer> recent = reaches(grid), top = new ArrayList<>(recent);
        top.sort(Collections.reverseOrder());
        // In recent order the shared post is last, the oldest; sorting the counts high to low
        // moves it forward as long as its count beats the rest, so the two lists differ.
        assertNotEquals(top, recent);
        a.findViewById(R.id.awardIv).performClick();
        AppDriver.waitUntil("top order", () -> reaches(grid).equals(top));

        a.findViewById(R.id.avatarIv).performClick();
        assertEquals(EditProfileActivity.class, AppDriver.next().getClass());
    }

    /** Another user's profile: follow (with the one-time tip), favourite, chat refused, block/unblock, report, unfollow, zoomed avatar. */
    @Test
    public void otherUsersProfileFollowFavouriteBlockReport() {
        String them = AppDriver.signUp();
        // Captured before the next sign-up, which makes a different user current; this is the
        // profile being visited.
        String id = DBUser.getCurUser().id;
        AppDriver.signUp();
        DBMainTabActivity a = openProfileTab();
        DBFragmentHelper.pushProfile(a, id);
        AppDriver.waitUntil("their profile", () -> a.getCurFragment() instanceof DBProfileFragment
                && text(a.getCurFragment().getView(), R.id.usernameTv).equals(them));
        View v = a.getCurFragment().getView();

        click(v, R.id.followLL);
        AppDriver.waitUntil("following", () -> label(v, "followLLtext").equals("Following"));
        // The favourite tip dialog appears with the first follow.
        assertNotNull(dialog(a, "FavoriteTipDlg"));
        assertEquals(true, read(c -> DBProfileAPI.loadFollowStatus(true, id, c)));
        // The visited user had no followers before, so one follow gives "1 Followers".
        assertEquals("1 Followers", text(v, R.id.followersTv));

        click(v, R.id.profile_header_favorite_iv);
        AppDriver.waitUntil("favourite", () -> label(v, "followLLtext").equals("Favorite"));
        assertEquals(id, ((List<DBUser>) read(c -> DBProfileAPI.getFavUsers(DBUser.getCurUser().id, 0, 100, c))).get(0).id);

        click(v, R.id.chatLL);
        // Chat is refused because the visited user does not follow the current user back.
        toast("You can't message @" + them + " because they do not follow you.");

        more(v, "Block");
        toast("@" + them + " has been blocked");
        assertEquals(true, read(c -> DBProfileAPI.loadBlockStatus(id, c)));
        more(v, "Unblock");
        toast("@" + them + " has been unblocked");
        assertEquals(false, read(c -> DBProfileAPI.loadBlockStatus(id, c)));
        more(v, "Report");
        toast("@" + them + " has been reported.");

        click(v, R.id.followLL);
        AppDriver.waitUntil("unfollowed", () -> label(v, "followLLtext").equals("Follow"));
        // Unfollowing hides the favourite button entirely, as GONE.
        assertEquals(View.GONE, v.findViewById(R.id.profile_header_favorite_iv).getVisibility());
        assertEquals(false, read(c -> DBProfileAPI.loadFollowStatus(true, id, c)));

        click(v, R.id.avatarIv);
        AppDriver.waitUntil("zoomed avatar", () -> v.findViewById(R.id.fullscreenIv).getVisibility() == View.VISIBLE);
    }

    /** Followers and followings lists, then favourite users and favourite posts from the "more" sheet. */
    @Test
    public void followsAndFavourites() {
        String them = AppDriver.signUp();
        String id = DBUser.getCurUser().id;
        post(1);
        // The only post of the first user, to be favourited by the second.
        String dubyId = dubysOf(ParseUser.getCurrentUser()).get(0).getObjectId();
        AppDriver.signUp();
        AppDriver.Done followed = new AppDriver.Done(), faved = new AppDriver.Done(), favedDuby = new AppDriver.Done();
        DBProfileAPI.doFollow(true, id, followed);
        followed.await("follow");
        DBProfileAPI.doFavorite(true, id, faved);
        faved.await("favourite user");
        DBDubyAPI.favoriteDuby(dubyId, true, favedDuby);
        favedDuby.await("favourite post");

        DBMainTabActivity a = openProfileTab();
        waitProfile(a);
        click(a.getCurFragment().getView(), R.id.followersTv);
        View follows = waitScreen(a, DBFollowsFragment.class);
        // The follow goes one way, so the current user's followers list must not contain the first
        // user, while the followings list does.
        AppDriver.waitUntil("no followers", () -> !AppDriver.screenText(follows).contains(them));
        click(follows, R.id.follows_followings_view);
        AppDriver.waitUntil("followings", () -> AppDriver.screenText(follows).contains(them));

        // Back to the profile after each sub-screen, since the "more" sheet is opened from the
        // profile view.
        a.onBackPressed();
        more(waitScreen(a, DBProfileFragment.class), "Fav Users");
        View favUsers = waitScreen(a, DBFavUsersFragment.class);
        AppDriver.waitUntil("favourite users", () -> AppDriver.screenText(favUsers).contains(them));

        a.onBackPressed();
        more(waitScreen(a, DBProfileFragment.class), "Fav Dubys");
        View favDubys = waitScreen(a, DBFavDubysFragment.class);
        // Exactly one favourited post, the one favourited before the tab opened.
        AppDriver.waitUntil("favourite posts", () -> ((GridView) favDubys.findViewById(R.id.dubysGridView)).getAdapter().getCount() == 1);
    }

    /** My Sesh dialog lists the users one follows and opens their profile; the stats dialog shows the user's stats. */
    @Test
    public void mySeshAndStatsDialogs() {
        String them = AppDriver.signUp();
        String id = DBUser.getCurUser().id;
        AppDriver.signUp();
        AppDriver.Done followed = new AppDriver.Done();
        DBProfileAPI.doFollow(true, id, followed);
        followed.await("follow");

        DBMainTabActivity a = openProfileTab();
        waitProfile(a);
        click(a.getCurFragment().getView(), R.id.influenceIv);
        // The stats dialog must show both the "Newbie" text and the activity value "10%" before it
        // counts as loaded.
        AppDriver.waitUntil("stats", () -> dialog(a, "ProfileStatsDlg") != null && AppDriver.screenText(dialog(a, "ProfileStatsDlg")).contains("Newbie")
                && text(dialog(a, "ProfileStatsDlg"), R.id.statsActivityTv).equals("10%"));
        ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("ProfileStatsDlg")).dismiss();

        click(a.getCurFragment().getView(), R.id.myseshLL);
        AppDriver.waitUntil("my sesh", () -> dialog(a, "DBProfileMySeshDlg") != null && AppDriver.screenText(dialog(a, "DBProfileMySeshDlg")).contains(them));
        // The entry tagged top0 is the first followed user, the only one here.
        dialog(a, "DBProfileMySeshDlg").findViewWithTag("top0").performClick();
        AppDriver.waitUntil("their profile", () -> a.getCurFragment() instanceof DBProfileFragment
                && id.equals(((DBProfileFragment) a.getCurFragment()).mUserId));
    }

    /** A story notification's "go to My Sesh" opens the own profile with the My Sesh dialog. */
    @Test
    public void goToMySeshOpensTheDialog() {
        AppDriver.signUp();
        DBMainTabActivity a = openProfileTab();
        waitProfile(a);
        // Pushing one's own profile with the true flag is expected to open the My Sesh dialog.
        DBFragmentHelper.pushProfile(a, DBUser.getCurUser().id, true);
        AppDriver.waitUntil("my sesh", () -> dialog(a, "DBProfileMySeshDlg") != null);
    }

    /** Options: notification switches are saved, the password is changed, and the account is deleted from About. */
    @Test
    public void optionsNotificationsPasswordAndDeleteAccount() {
        String me = AppDriver.signUp();
        DBMainTabActivity a = openProfileTab();
        waitProfile(a);
        more(a.getCurFragment().getView(), "Options");
        View options = waitScreen(a, DBOptionsFragment.class);

        // Options rows are tagged with their position; row 2 opens the notification settings.
        tap(options, "2");
        View notifs = waitScreen(a, DBManageNotifsFragment.class);
        ((Switch) notifs.findViewById(R.id.manage_notifications_commentSt)).performClick();
        // The view tagged OFF1 becomes visible once the comment switch is off.
        assertEquals(View.VISIBLE, notifs.findViewWithTag("OFF1").getVisibility());
        AppDriver.waitUntil("saved switch", () -> !((DBUser) read(c -> DBUserAPI.loadNotificationsSetting(DBUser.getCurUser().id, c))).notifyComment);

        a.onBackPressed();
        tap(waitScreen(a, DBOptionsFragment.class), "11");
        View reset = waitScreen(a, DBResetPwdFragment.class);
        ((EditText) reset.findViewById(R.id.reset_password_newPwdEt)).setText("secret2");
        ((EditText) reset.findViewById(R.id.reset_password_newPwdConfirmEt)).setText("secret2");
        click(reset, R.id.reset_password_doBtn);
        // The success alert is closed with its negative button; the log-in below proves the new
        // password was stored.
        alert("Your password has been successfully changed.").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppDriver.Done login = new AppDriver.Done();
        DBIntroAPI.loginWith(me, "secret2", login);
        login.await("log-in with the new password");

        a.onBackPressed();
        // Row 9 opens About, where the account removal starts with a confirm alert and ends with a
        // success alert.
        tap(waitScreen(a, DBOptionsFragment.class), "9");
        click(waitScreen(a, DBAboutFragment.class), R.id.about_removeTv);
        alert(a.getString(R.string.delete_account_confirm)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        alert(a.getString(R.string.delete_account_success)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the intro", () -> {
            // The next started activity must be the intro screen, as the app leaves the signed-out
            // account.
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && String.valueOf(next.getComponent()).contains(DBIntroActivity.class.getName());
        });
        // No _User row with this username remains once the account is deleted.
        assertTrue(((List<?>) read(c -> ParseQuery.getQuery("_User").whereEqualTo("username", me)
                .findInBackground((l, e) -> c.onCompleted((List) l, "")))).isEmpty());
    }

    /** Location prompt: "No" opens the location screen, "Yes" locates the user; then the score tip, and after a first post the post tip, each once. */
    @Test
    public void locationPromptAndOneTimeTips() {
        AppDriver.signUp();
        // A location fix is put in place before the tab opens, so answering Yes can resolve to
        // Boston.
        locateInBoston();
        declineLocationPrompt(openProfileTab());

        // The prompt shows again on a new tab after the earlier No.
        DBMainTabActivity b = openProfileTab();
        AppDriver.waitUntil("location prompt", () -> dialog(b, "EnableLocationDlg") != null);
        dialog(b, "EnableLocationDlg").findViewById(R.id.enable_location_yesTv).performClick();
        AppDriver.waitUntil("located", () -> text(b.getCurFragment().getView(), R.id.locationTv).startsWith("Boston"));
        AppDriver.waitUntil("score tip", () -> dialog(b, "InitScoreTipDlg") != null);

        // The static flag marks that a post was created, which the next tab needs to show the post
        // tip.
        DBDataKeeper.isDubyCreated = true;
        DBMainTabActivity c = openProfileTab();
        AppDriver.waitUntil("post tip", () -> dialog(c, "CreateTipDlg") != null);
        // With the location set and the score tip seen, neither dialog shows again.
        assertNull(dialog(c, "EnableLocationDlg"));
        assertNull(dialog(c, "InitScoreTipDlg"));
        ParseUser u = (ParseUser) read(cb -> ParseUser.getCurrentUser().fetchInBackground((o, e) -> cb.onCompleted(o, "")));
        // The server flags read back confirm auto location, the post tip and the landing flag were
        // stored for the user.
        assertTrue(u.getBoolean("autoLocation") && u.getBoolean("flag_new_duby") && u.getBoolean("flag_landing"));
        assertTrue(u.getString("location").startsWith("Boston"));
    }

    /** The location prompt's "No": the place saved on the location screen shows in the profile header on return. */
    @Test
    public void placeSavedAfterThePromptShowsInTheHeader() {
        AppDriver.signUp();
        locateInBoston();
        DBMainTabActivity a = openProfileTab();
        ActivitySetLocation set = declineLocationPrompt(a);
        set.findViewById(R.id.auto_set_location_but).performClick();
        AppDriver.waitUntil("the place", () -> text(set.getWindow().getDecorView(), R.id.current_city_tv).startsWith("Boston"));
        // Going back saves the chosen place and finishes the location screen.
        set.goBack(null);
        AppDriver.waitUntil("the place saved", set::isFinishing);
        // The fragment's onResume is called by hand so it reloads the header as it would on
        // return.
        a.getCurFragment().onResume(); // back on the profile
        AppDriver.waitUntil("the header", () -> text(a.getCurFragment().getView(), R.id.locationTv).startsWith("Boston"));
    }

    /** "No" at the profile's location prompt, once the tab's loads are over, opens the location screen. */
    private static ActivitySetLocation declineLocationPrompt(DBMainTabActivity a) {
        AppDriver.waitUntil("location prompt", () -> dialog(a, "EnableLocationDlg") != null);
        AppDriver.settle();
        dialog(a, "EnableLocationDlg").findViewById(R.id.enable_location_noLL).performClick();
        // The next started activity is expected to be the location screen.
        return (ActivitySetLocation) AppDriver.next();
    }

    private static void locateInBoston() {
        Location boston = new Location(LocationManager.GPS_PROVIDER);
        boston.setLatitude(42.3601);
        boston.setLongitude(-71.0589);
        // The fix carries the current time, and GPS is enabled before it is simulated, so the app
        // can take it as a current position.
        boston.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(boston);
    }

    // Waits until the latest AlertDialog is showing with exactly this message; String.valueOf
    // turns a null message into "null", so it never matches a real message.
    private static AlertDialog alert(String message) {
        AppDriver.waitUntil("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The tag is both the row's position and its view tag: scrolling first makes the row bound, so
    // the tag search can find it.
    private static void tap(View root, String tag) {
        ((RecyclerView) root.findViewById(R.id.options_recyclerView)).scrollToPosition(Integer.parseInt(tag));
        AppDriver.waitUntil("row " + tag, () -> root.findViewWithTag(tag) != null);
        root.findViewWithTag(tag).performClick();
    }

    // All n uploads are started before any is awaited, so they run at once; each is a red 32 by 32
    // image captioned "post 0" up to "post n-1".
    private static void post(int n) {
        AppDriver.Done[] done = new AppDriver.Done[n];
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            DBDubyAPI.createDuby("", b, "post " + i, done[i] = new AppDriver.Done());
        }
        for (AppDriver.Done d : done)
            d.await("posting");
    }

    private static DBMainTabActivity openProfileTab() {
        DBMainTabActivity a = (DBMainTabActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DBMainTabActivity.class));
        // The tab item tagged tabitem3 is the profile tab.
        a.findViewById(R.id.main_tabbar).findViewWithTag("tabitem3").performClick();
        return a;
    }

    private static void waitProfile(DBMainTabActivity a) {
        // The profile counts as loaded when its username view shows the current user's username.
        AppDriver.waitUntil("the profile", () -> a.findViewById(R.id.usernameTv) != null && text(a.getCurFragment().getView(), R.id.usernameTv).equals(DBUser.getCurUser().username));
    }

    private static GridView waitGrid(Activity a, int count) {
        // The count includes the 3 cells before the posts.
        AppDriver.waitUntil(count + " grid cells", () -> a.findViewById(R.id.profile_gridview) != null
                && ((GridView) a.findViewById(R.id.profile_gridview)).getAdapter().getCount() == count);
        return a.findViewById(R.id.profile_gridview);
    }

    // Skips the 3 leading cells and builds each post cell fresh from the adapter, so cells off
    // screen are read too; each reach count must parse as an integer.
    private static List<Integer> reaches(GridView grid) {
        List<Integer> reach = new ArrayList<>();
        for (int i = 3; i < grid.getAdapter().getCount(); i++)
            reach.add(Integer.parseInt(text(grid.getAdapter().getView(i, null, grid), R.id.influenceCntTv)));
        return reach;
    }

    private static View waitScreen(DBMainTabActivity a, Class<? extends Fragment> cls) {
        AppDriver.waitUntil(cls.getSimpleName(), () -> cls.isInstance(a.getCurFragment()) && a.getCurFragment().getView() != null);
        return a.getCurFragment().getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String label(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    private static void toast(String text) {
        AppDriver.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Opens the more sheet, then waits in the latest dialog's content for a button with exactly
    // this title before clicking it.
    private static void more(View screen, String title) {
        click(screen, R.id.moreBtn);
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        AppDriver.waitUntil("sheet button " + title, () -> find(buttons, title) != null);
        find(buttons, title).performClick();
    }

    // Depth-first search that returns the first Button, or subclass, whose text matches exactly,
    // or null when none does.
    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    // Looks up the dialog fragment by tag in the framework fragment manager and returns its view
    // only while its dialog is showing, so callers can poll it and get null otherwise.
    private static View dialog(Activity a, String tag) {
        android.app.DialogFragment f = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f.getView() : null;
    }

    private static List<ParseObject> dubysOf(ParseUser user) {
        // Ordered by createdAt ascending, so index 0 is the user's oldest post.
        return (List<ParseObject>) read(c -> ParseQuery.getQuery("Duby").whereEqualTo("createdBy", user).orderByAscending("createdAt")
                .findInBackground((l, e) -> c.onCompleted((List) l, "")));
    }

    // Makes a callback call blocking: either onCompleted overload stores its result in a
    // one-element array, and the method waits until that slot is non-null, so a null result keeps
    // it waiting. The error argument is ignored.
    private static Object read(Consumer<APICallback> call) {
        Object[] r = new Object[1];
        call.accept(new APICallback() {
            @Override
            public void onCompleted(Object result, String error) {
                r[0] = result;
            }

            @Override
            public void onCompleted(List result, String error) {
                r[0] = result;
            }
        });
        AppDriver.waitUntil("a reply", () -> r[0] != null);
        return r[0];
    }
}
