/*
 * Drives the start screens end to end under Robolectric: splash routing, the two warnings, the
 * update screen, log-in, forgot password, sign-up with a camera avatar, and find people. Each test
 * builds its backend state through AppDriver (signUp, launch, start, waitUntil). It then acts
 * through the Screens helpers, which tap views by text or id, type into fields and start the next
 * activity the app asked for. Tests that change static config such as DBConfig.maintenanceUrl put
 * it back in a finally block, because the value outlives the test.
 */
package com.evdedor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.intro.DBFindPeopleActivity;
import com.evdedor.android.ui.activities.intro.DBForgotPwdActivity;
import com.evdedor.android.ui.activities.intro.DBHomeOverlayActivity;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.evdedor.android.ui.activities.intro.DBIntroWarn2Activity;
import com.evdedor.android.ui.activities.intro.DBUpdateActivity;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class IntroJobsTest extends AppTest {

    /**
     * Supplies the package manager, string resources and the queue of started activities that the
     * assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** On a first launch the two warnings lead to the intro. */
    @Test
    public void warningsLeadToTheIntro() {
        AppDriver.launch();
        // The launch shows the first warning, and its "Yes" leads to the second warning.
        Screens.tap(Screens.next(), "Yes");
        Activity warn2 = Screens.next();
        assertEquals(DBIntroWarn2Activity.class, warn2.getClass());
        Screens.tap(warn2, "I Agree");
        assertEquals(DBIntroActivity.class, Screens.next().getClass());
    }

    /** A later launch goes to the intro, a logged-in user to the main tabs. */
    @Test
    public void splashRoutesLaterLaunchesAndLoggedInUsers() {
        // This is called before launch, and the next assertion checks that the splash then goes
        // straight to the intro without the warnings.
        DBDataKeeper.getSeenWarnings();
        AppDriver.launch();
        assertEquals(DBIntroActivity.class, Screens.next().getClass());

        // signUp leaves the new user logged in, so the relaunch routes to the main tabs instead of
        // the intro.
        AppDriver.signUp();
        AppDriver.launch();
        assertEquals(DBMainTabActivity.class, Screens.next().getClass());
    }

    /** An outdated install gets the update screen, whose button opens the store or the maintenance address. */
    @Test
    public void outdatedInstallUpdatesThroughStoreOrMaintenanceAddress() {
        // The installed version becomes "0.9", below the "1.0" that the update text names, so the
        // splash opens the update screen.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        AppDriver.launch();
        Activity update = Screens.next();
        assertEquals(DBUpdateActivity.class, update.getClass());
        assertTrue(AppDriver.screenText(update.getWindow().getDecorView()).contains("A new version (1.0)"));
        Screens.tap(update, "Update");
        // With the maintenance address empty, Update opens the store page for this package and
        // finishes the screen.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.evdedor.android", store.getDataString());
        assertTrue(update.isFinishing());

        // A non-empty address makes Update send a VIEW intent instead. The finally block restores
        // the empty value so that later tests get the store path.
        DBConfig.maintenanceUrl = "https://www.app.example/maintenance";
        try {
            // The screen is started directly, because only its button is under test here.
            Activity again = AppDriver.start(new Intent(app, DBUpdateActivity.class));
            Screens.tap(again, "Update");
            assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        } finally {
            DBConfig.maintenanceUrl = "";
        }
    }

    /** A username and password log in, load the top users and open the main tabs, then the home overlay. */
    @Test
    public void logInOpensMainTabsThenOverlay() throws Exception {
        // The overlay needs enough top users, so users are signed up until the backend holds at
        // least nine.
        Screens.enoughTopUsersForTheOverlay();
        String name = AppDriver.signUp();
        // Logging out first makes the log-in go through the intro. The password "secret1" must be
        // the one signUp used, or the log-in below fails.
        ParseUser.logOut();
        Screens.logIn(name, "secret1");
        assertEquals(name, DBUser.getCurUser().username);
        // After the main tabs open, the next activity is the home overlay.
        assertEquals(DBHomeOverlayActivity.class, Screens.next().getClass());
    }

    /** An invalid username, an empty password and a wrong password each show their message. */
    @Test
    public void logInRefusesInvalidFields() {
        String name = AppDriver.signUp();
        ParseUser.logOut();
        DBIntroActivity intro = Screens.intro();
        Screens.tap(intro, R.id.intro_loginBtn);
        // A one-character username is refused with a toast before any backend call.
        Screens.type(intro, R.id.login_usernameEt, "x");
        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        assertEquals(app.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
        // A valid name with the password still empty gets the password toast.
        Screens.type(intro, R.id.login_usernameEt, name);
        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the backend. Its error text shows in an alert, and no user is
        // left logged in.
        Screens.type(intro, R.id.login_passwordEt, "wrong");
        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        assertEquals("Invalid username/password.", Screens.alert());
        assertNull(ParseUser.getCurrentUser());
    }

    /** Forgot password refuses an empty email, sends the reset for a typed one and confirms it. */
    @Test
    public void forgotPasswordSendsTheReset() {
        String name = AppDriver.signUp();
        ParseUser.logOut();
        DBIntroActivity intro = Screens.intro();
        Screens.tap(intro, R.id.intro_loginBtn);
        Screens.tap(intro, R.id.login_forgotPwdTv);
        Activity forgot = Screens.next();
        assertEquals(DBForgotPwdActivity.class, forgot.getClass());
        // Reset with the email field empty is refused with a toast.
        Screens.tap(forgot, "Reset");
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        Screens.type(forgot, R.id.forgot_pwd_emailEt, name + "@example.com");
        Screens.tap(forgot, "Reset");
        assertEquals(app.getString(R.string.reset_pwd_success), Screens.alert());
        // Confirming the alert closes the screen, possibly after queued work, so the test waits
        // instead of asserting at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the screen to close", forgot::isFinishing);
    }

    /** A checked username and a camera avatar through the cropper make an account with that avatar; find people's Done opens the main tabs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpWithCameraAvatarThenFindPeople() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves. The test
        // runs with native graphics so the bitmap below is really compressed and decoded.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        DBIntroActivity intro = Screens.intro();
        Screens.tap(intro, R.id.intro_signupBtn);
        // Gives a unique name, for example nanoTime 1000 gives "s" + "rs" = "srs".
        String name = "s" + Long.toString(System.nanoTime(), 36);
        Screens.type(intro, R.id.signup1_usernameEt, name);
        Screens.tap(intro, R.id.signup1_avatarFL);
        Screens.dialogButton("Camera").performClick();
        Intent shot = Screens.startedForResult(intro, MediaStore.ACTION_IMAGE_CAPTURE);
        // No camera runs, so the test writes an 80x60 blue JPEG into the first IMG_ file in the
        // files directory before reporting success.
        File[] photos = app.getFilesDir().listFiles((dir, file) -> file.startsWith("IMG_"));
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the photo can only be read from that file.
        shadowOf(intro).receiveResult(shot, Activity.RESULT_OK, null);
        // The cropper is started with an explicit intent and no action. The test starts it itself
        // and feeds its result back to the intro.
        Intent cropping = Screens.startedForResult(intro, null);
        Activity crop = AppDriver.start(cropping);
        Screens.tap(crop, "Crop");
        shadowOf(intro).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Clears the leftover intents so a later next() does not pick up a stale one.
        shadowOf(app).clearNextStartedActivities();
        // The avatar is set after the crop result comes back, so the test waits until the view
        // holds a bitmap.
        AppDriver.waitUntil("the avatar", () -> ((ImageView) intro.findViewById(R.id.signup1_avatarIv)).getDrawable() instanceof BitmapDrawable);

        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        Screens.type(intro, R.id.signup2_emailEt, name + "@example.com");
        Screens.type(intro, R.id.signup2_passwordEt, "secret1");
        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        // Once the find-people list appears inside the intro, the account exists, and the next
        // lines check its name and saved profile picture on the backend.
        AppDriver.waitUntil("find people", () -> intro.findViewById(R.id.find_people_recyclerView) != null);
        assertEquals(name, ParseUser.getCurrentUser().fetch().getUsername());
        assertNotNull(ParseUser.getCurrentUser().getParseFile("profilePicture"));
        // the faded-out back arrow is still tappable here, and does nothing
        Screens.tap(intro, R.id.intro_navbar_backIv);
        // Next on find people leads to the main tabs.
        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        assertEquals(DBMainTabActivity.class, Screens.next().getClass());
    }

    /** A username that is taken is refused. */
    @Test
    public void signUpRefusesATakenUsername() {
        String taken = AppDriver.signUp();
        ParseUser.logOut();
        DBIntroActivity intro = Screens.intro();
        Screens.tap(intro, R.id.intro_signupBtn);
        Screens.type(intro, R.id.signup1_usernameEt, taken);
        Screens.tap(intro, R.id.intro_navbar_nextBtn);
        // A taken name is refused at the first step with this alert, and the second step's email
        // field never appears.
        assertEquals("Username already exist", Screens.alert());
        assertNull(intro.findViewById(R.id.signup2_emailEt));
    }

    /** Find people from the home overlay filters, searches and follows the chosen users on Done. */
    @Test
    public void findPeopleSearchesAndFollows() throws Exception {
        Screens.enoughTopUsersForTheOverlay();
        // The first account becomes the one to follow. The second signUp makes the account that
        // logs in.
        String other = AppDriver.signUp();
        String name = AppDriver.signUp();
        ParseUser.logOut();
        Screens.logIn(name, "secret1");
        Activity overlay = Screens.next();
        // "Get Started" on the overlay opens find people.
        Screens.tap(overlay, "Get Started");
        Activity find = Screens.next();
        assertEquals(DBFindPeopleActivity.class, find.getClass());
        RecyclerView list = find.findViewById(R.id.find_people_recyclerView);
        AppDriver.waitUntil("suggested users", () -> list.getChildCount() > 0);
        SearchView search = find.findViewById(R.id.find_people_searchView);
        // Without submit, the typed filter leaves no items at once for an unknown name.
        search.setQuery("no-such-user", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // Submitting runs the search, whose result arrives later, hence the wait.
        search.setQuery(other, true);
        AppDriver.waitUntil("the search", () -> Screens.withText(list, other) != null);
        // the first five suggestions start picked; the user picks the other unless it already shows as picked
        ImageView pick = list.findContainingItemView(Screens.withText(list, other)).findViewById(R.id.cell_find_people_followIv);
        // Tapping a cell that already shows the following icon would unpick it, so the tap happens
        // only when it does not.
        if (shadowOf(pick.getDrawable()).getCreatedFromResId() != R.drawable.user_following) pick.performClick();
        Screens.tap(find, "Done");
        AppDriver.waitUntil("the screen to close", find::isFinishing);
        // Exactly one Follow row from the current user to the other proves that Done saved the
        // pick, and saved it once.
        assertEquals(1, ParseQuery.getQuery("Follow").whereEqualTo("from", ParseUser.getCurrentUser())
                .whereEqualTo("to", ParseUser.getQuery().whereEqualTo("username", other).getFirst()).count());
    }
}
