/*
 * Robolectric tests for sharing a duby with other users, setting the user's location by city or
 * from the device, and editing the profile. Every test signs up its own account, drives one
 * screen, and then reads the saved state back from Parse or from the app's APIs. The device is
 * given location permission and a GPS fix at latitude 30.2672, longitude -97.7431, which the
 * location tests expect to be named "Austin, TX". Dialogs are read through ShadowAlertDialog, and
 * answer() waits past any progress dialog to reach the real result.
 */
package com.evdedor.android.camera;

import static com.evdedor.android.camera.CameraHost.tap;
import static com.evdedor.android.camera.CameraHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.ActivitySetLocation;
import com.evdedor.android.ui.activities.DBShareWithActivity;
import com.evdedor.android.ui.activities.EditProfileActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBProfileAPI;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareLocationProfileTest extends AppTest {

    /**
     * No sign-up happens here, so each test signs up its own accounts and controls the order in
     * which they are created.
     */
    @Before
    public void device() {
        CameraHost.setUp();
        shadowOf(CameraHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        LocationManager manager = (LocationManager) CameraHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is what the device-location flows read, and the tests expect it
        // to be named "Austin, TX".
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static String myId() {
        return ParseUser.getCurrentUser().getObjectId();
    }

    /** The share screen opened on a duby as the duby screens open it. */
    private static Activity shareScreenOn(String dubyId) {
        // A bare Robolectric activity stands in as the caller, so the share screen is opened
        // exactly through DBActivityHelper.presentShareWith.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The DBDuby wraps a Parse object that has only an id, so a share with an id that matches
        // no duby fails on the server side.
        DBActivityHelper.presentShareWith(host, new DBDuby(ParseObject.createWithoutData("Duby", dubyId)));
        return CameraHost.next(DBShareWithActivity.class);
    }

    /**
     * Waits until the name appears, then clicks every row whose text contains it, so a name that
     * is part of another name selects both rows.
     */
    private static void pick(Activity screen, String name) {
        ViewGroup list = view(screen, R.id.recyclerView);
        AppDriver.waitUntil(name + " in the list", () -> AppDriver.screenText(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.screenText(list.getChildAt(i)).contains(name))
                list.getChildAt(i).performClick();
    }

    /**
     * ProgressDialog is itself an AlertDialog, so the wait skips it until the latest dialog is a
     * real answer; the one-slot array lets the lambda keep it.
     */
    private static AlertDialog answer() {
        AlertDialog[] shown = new AlertDialog[1];
        AppDriver.waitUntil("the answer", () -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(shown[0] instanceof ProgressDialog));
        return shown[0];
    }

    /**
     * Logs in as the named user before loading, so the shared-with-me feed is that user's, and the
     * current user stays switched afterwards.
     */
    private static String feedOf(String name) throws Exception {
        ParseUser.logIn(name, "secret1");
        JSONObject[] feed = new JSONObject[1];
        DubyRequest.getSharedWithMe(CameraHost.app(), false, 0, (code, json) -> feed[0] = json);
        AppDriver.waitUntil("the feed of " + name, () -> feed[0] != null);
        return feed[0].optJSONArray("result").toString();
    }

    /** Share with users: my sesh lists whom I follow, search finds another user, pick both and send; both find it in their feed. */
    @Test
    public void shareWithUsers() throws Exception {
        String other = AppDriver.signUp(), friend = AppDriver.signUp();
        CameraHost.signUpFollowing(myId());
        AppDriver.Done posted = new AppDriver.Done();
        DBDubyAPI.createDuby("", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "look", posted);
        posted.await("posting");
        // The duby just posted is found as the first Duby created by the current user, which works
        // because this account has posted only this one.
        String dubyId = ParseQuery.getQuery("Duby").whereEqualTo("createdBy", ParseUser.getCurrentUser()).getFirst().getObjectId();
        Activity share = shareScreenOn(dubyId);

        pick(share, friend);
        ((SearchView) view(share, R.id.searchView)).setQuery(other.toUpperCase(), true);
        pick(share, other);
        // Selected names are listed in the order they were picked, separated by ", ".
        assertEquals(friend + ", " + other, ((TextView) view(share, R.id.usernamesTextView)).getText().toString());
        tap(share, R.id.selectedUsersView);
        assertEquals("Successfully shared.", shadowOf(answer()).getMessage().toString());
        // answer() returns the same latest dialog again, and its positive button closes the share
        // screen.
        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the screen to close", share::isFinishing);

        assertTrue(feedOf(friend).contains(dubyId));
        assertTrue(feedOf(other).contains(dubyId));
    }

    /** A failed share shows its error in one alert and the screen stays. */
    @Test
    public void shareErrorShowsOneAlert() {
        String friend = AppDriver.signUp();
        CameraHost.signUpFollowing(myId());
        Activity share = shareScreenOn("noSuchDuby");
        pick(share, friend);
        tap(share, R.id.selectedUsersView);
        answer();
        // Exactly one non-progress alert must have been shown, so an error reported twice would
        // fail the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count());
        assertFalse(share.isFinishing());
    }

    /**
     * Clicks the first item of the latest dialog's list whose text contains text, and fails when
     * no item matches.
     */
    private static void chooseInDialog(String text) {
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError(text + " not offered");
    }

    private static void saveLocation(Activity screen) {
        CameraHost.withText(screen, "Save").performClick();
        AppDriver.waitUntil("the location to be saved", screen::isFinishing);
    }

    private static ParseUser savedUser() throws Exception {
        // fetch reloads the user from the server, so the asserts see what was saved and not the
        // local copy.
        return ParseUser.getCurrentUser().fetch();
    }

    /** Set location by typing a city: the geocoder's matches are offered, the chosen one is saved as a manual location. */
    @Test
    public void setLocationByCity() throws Exception {
        AppDriver.signUp();
        Activity screen = AppDriver.start(new Intent(CameraHost.app(), ActivitySetLocation.class));
        EditText city = view(screen, R.id.city_search_et);
        city.setText("Austin");
        // The search action geocodes the typed city and offers the matches in a dialog, which
        // answer() waits for.
        city.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        answer();
        chooseInDialog("Texas");
        assertEquals("Austin, Texas, United States", ((TextView) view(screen, R.id.current_city_tv)).getText().toString());
        saveLocation(screen);

        ParseUser user = savedUser();
        assertEquals("Austin, Texas, United States", user.getString("location"));
        // A looser tolerance of 0.1 applies to the city's geocoded latitude than the 0.001 used
        // for the device fix.
        assertEquals(30.27, user.getParseGeoPoint("location_geo").getLatitude(), 0.1);
        // A city picked by hand is saved with autoLocation false, while the device flow saves
        // true.
        assertFalse(user.getBoolean("autoLocation"));
    }

    /** Set location from the device: its position is named by the geocoder and saved as an automatic location. */
    @Test
    public void setLocationFromDevice() throws Exception {
        AppDriver.signUp();
        Activity screen = AppDriver.start(new Intent(CameraHost.app(), ActivitySetLocation.class));
        tap(screen, R.id.auto_set_location_but);
        AppDriver.waitUntil("the place", () -> ((TextView) view(screen, R.id.current_city_tv)).getText().toString().equals("Austin, TX"));
        saveLocation(screen);

        ParseUser user = savedUser();
        assertEquals("Austin, TX", user.getString("location"));
        assertEquals(-97.7431, user.getParseGeoPoint("location_geo").getLongitude(), 0.001);
        assertTrue(user.getBoolean("autoLocation"));
    }

    /** Edit profile: names, bio, sex, a gallery photo through the cropper and the auto-location switch, Done; the profile shows them. */
    @Test
    public void editProfile() throws Exception {
        AppDriver.signUp();
        Activity edit = AppDriver.start(new Intent(CameraHost.app(), EditProfileActivity.class));
        ((EditText) view(edit, R.id.first_name)).setText("Ann");
        ((EditText) view(edit, R.id.last_name)).setText("Lee");
        ((EditText) view(edit, R.id.biography)).setText("Hi there");
        tap(edit, R.id.sex);
        // Choosing "Female" is expected to save isMale as false.
        chooseInDialog("Female");
        assertEquals("Female", ((TextView) view(edit, R.id.sex)).getText().toString());

        tap(edit, R.id.change_pp);
        chooseInDialog(edit.getString(R.string.photo_gallery));
        Intent gallery = CameraHost.started("the gallery", i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(CameraHost.galleryPhoto(120, 80)));
        CameraHost.crop(edit);
        Bitmap avatar = CameraHost.shown(edit, R.id.profile_photo);
        // The 120x80 gallery photo is cropped to a square of its shorter side, 80x80.
        assertEquals(80, avatar.getWidth());
        assertEquals(80, avatar.getHeight());

        // Turning the switch on fills in the device location, named "Austin, TX", before Done is
        // tapped.
        view(edit, R.id.location_switch).performClick();
        AppDriver.waitUntil("the device location", () -> ((TextView) view(edit, R.id.current_location)).getText().toString().equals("Austin, TX"));
        tap(edit, R.id.done);
        AppDriver.waitUntil("the save", edit::isFinishing);

        DBUser[] shown = new DBUser[1];
        // The profile is read back through the app's API, and the first result is expected to be a
        // DBUser.
        DBProfileAPI.getUserProfile(myId(), new APICallback<Object>() {
            @Override
            public void onCompleted(List<Object> result, String error) {
                shown[0] = (DBUser) result.get(0);
            }
        });
        AppDriver.waitUntil("my profile", () -> shown[0] != null);
        // Joining the fields into one string checks names, bio, sex and auto-location in one
        // assert: "Ann Lee Hi there false true".
        assertEquals("Ann Lee Hi there false true", shown[0].firstName + " " + shown[0].lastName + " " + shown[0].biography + " " + shown[0].isMale + " " + shown[0].isAutoLocation);
        assertEquals("Austin, TX", shown[0].location);
        assertTrue(shown[0].avatarUrl.startsWith("http"));
    }

    /** Edit profile photo from the camera: the camera app writes where the app asks, the picture is cropped and becomes the avatar. */
    @Test
    public void editProfilePhotoFromCamera() throws Exception {
        AppDriver.signUp();
        // A resolvable activity is registered for ACTION_IMAGE_CAPTURE so the app has a camera app
        // to start.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(CameraHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Activity edit = AppDriver.start(new Intent(CameraHost.app(), EditProfileActivity.class));

        tap(edit, R.id.change_pp);
        chooseInDialog(edit.getString(R.string.camera));
        Intent shoot = CameraHost.started("the camera app", i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The 60x90 photo is written to the EXTRA_OUTPUT location the app asked for, and the
        // result then comes back with no data intent.
        CameraHost.writePhoto(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 60, 90);
        shadowOf(edit).receiveResult(shoot, Activity.RESULT_OK, null);
        CameraHost.crop(edit);
        // Cropping 60x90 to a square keeps the shorter side, so the avatar is 60 high.
        assertEquals(60, CameraHost.shown(edit, R.id.profile_photo).getHeight());

        tap(edit, R.id.done);
        AppDriver.waitUntil("the save", edit::isFinishing);
        assertTrue(savedUser().getParseFile("profilePicture").getUrl().startsWith("http"));
    }
}
