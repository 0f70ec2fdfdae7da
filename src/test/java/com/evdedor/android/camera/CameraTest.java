/*
 * Robolectric tests that drive the camera and create screens the way a user would, using taps,
 * crops, recordings and gallery results, and then check what reaches the create screen or the
 * server. Each test opens a screen with AppDriver.start, acts on views found by id through
 * CameraHost.tap and CameraHost.view, and follows the flow to the next screen through
 * CameraHost.next. Video checks read sizes and durations from the "WxHxSeconds" string that
 * CameraHost.probe returns. Server-side results are read back through the app's own request
 * helpers, and each wait goes through AppDriver.waitUntil with a label naming what it waits for.
 */
package com.evdedor.android.camera;

import static com.evdedor.android.camera.CameraHost.tap;
import static com.evdedor.android.camera.CameraHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.camera.DBCameraActivity;
import com.evdedor.android.ui.activities.camera.DBCreateDubyActivity;
import com.evdedor.android.ui.activities.camera.DBSavedDubysActivity;
import com.evdedor.android.ui.views.DBBottomLineView;
import com.evdedor.android.webapis.DBIntroAPI;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * Native graphics mode gives the cropped bitmaps real pixel sizes, and the square and minimum-size
 * asserts depend on those sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {

    /**
     * Each test runs after CameraHost.setUp and one AppDriver.signUp, so any server call it makes
     * acts for a signed-up user.
     */
    @Before
    public void device() {
        CameraHost.setUp();
        AppDriver.signUp();
    }

    /** Take a photo: the camera tab, the shutter, the square crop, then the create screen shows the picture. */
    @Test
    public void takePhoto() {
        Activity main = AppDriver.start(new Intent(CameraHost.app(), DBMainTabActivity.class));
        // The view tagged "tabitem4" in the main tab bar is the one that leads to
        // DBCameraActivity.
        main.getWindow().getDecorView().findViewWithTag("tabitem4").performClick();
        Activity camera = CameraHost.next(DBCameraActivity.class);
        tap(camera, R.id.camera_takeIv);
        CameraHost.crop(camera);

        Activity create = CameraHost.next(DBCreateDubyActivity.class);
        // The picture must come out square and at least 480 px wide, so the crop keeps enough
        // resolution.
        Bitmap shown = CameraHost.shown(create, R.id.create_duby_photoIv);
        assertEquals(shown.getWidth(), shown.getHeight());
        assertTrue(shown.getWidth() >= 480);
    }

    /**
     * probe returns a string such as "480x480x3.2"; splitting on "x" gives width, height and
     * seconds, and index 2 is parsed, giving 3.2 here.
     */
    private static double seconds(String video) throws Exception {
        return Double.parseDouble(CameraHost.probe(video).split("x")[2]);
    }

    /** Record video: two clips in video mode, Next merges them square with ffmpeg, the create screen plays it (sound off until the volume tap). */
    @Test
    public void recordVideo() throws Exception {
        // Both clip paths (480x640) and the merged path (480x480) go through CameraHost.frame with
        // their sizes before the camera screen opens.
        for (int i = 0; i < 2; i++)
            CameraHost.frame(DBFileManager.getVideoClipPathAtIndex(i), 480, 640);
        CameraHost.frame(DBFileManager.getMergedVideoPath(), 480, 480);
        Activity camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));
        // Tapping camera_videoView switches the screen from photo mode to video mode before
        // recording starts.
        tap(camera, R.id.camera_videoView);
        for (int i = 0; i < 2; i++) {
            tap(camera, R.id.camera_takeIv);
            int part = i + 1;
            // The progress bar grows with recorded time; with 1080 px of content the wait ends at
            // 54 px for the first clip and 108 px for the second, so each clip has some length
            // before the stop tap.
            AppDriver.waitUntil("some recording", () -> view(camera, R.id.camera_progressTv).getLayoutParams().width >= part * view(camera, android.R.id.content).getWidth() / 20);
            tap(camera, R.id.camera_takeIv);
            // The tip is checked only after the first clip, while another clip may still be
            // recorded.
            if (i == 0)
                assertEquals("Press again to record another clip", ((TextView) view(camera, R.id.camera_tipTv)).getText().toString());
        }
        // Clip durations are summed before Next, because the merge is expected to keep their
        // total.
        double recorded = seconds(DBFileManager.getVideoClipPathAtIndex(0)) + seconds(DBFileManager.getVideoClipPathAtIndex(1));
        tap(camera, R.id.camera_nextIv);

        Activity create = CameraHost.next(DBCreateDubyActivity.class);
        VideoView video = view(create, R.id.create_duby_videoView);
        assertEquals(DBFileManager.getMergedVideoPath(), shadowOf(video).getVideoPath());
        assertTrue(CameraHost.probe(DBFileManager.getMergedVideoPath()).startsWith("480x480x"));
        // The merged length may differ from the summed clips by at most 0.15 s.
        assertEquals(recorded, seconds(DBFileManager.getMergedVideoPath()), 0.15);

        // A fresh MediaPlayer is handed to the video's prepared listener so the test can read the
        // volume the screen sets on it.
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        ImageView volume = view(create, R.id.videoVolumeControl);
        // Sound starts muted at 0, and one tap on the volume control raises it to 1 and shows
        // volume_icon.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        volume.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.drawable.volume_icon, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    /** Pick a photo from the library: it goes through the square cropper to the create screen. */
    @Test
    public void pickPhotoFromLibrary() throws Exception {
        Uri photo = CameraHost.galleryPhoto(120, 80);
        Activity camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));
        tap(camera, R.id.camera_libraryIv);
        // The library button starts a chooser, and the intent wrapped inside it must ask for
        // images only in photo mode.
        Intent chooser = CameraHost.started("the picker", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The picker result is delivered straight to the camera activity as if the user had chosen
        // the 120x80 gallery photo.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        CameraHost.crop(camera);

        Activity create = CameraHost.next(DBCreateDubyActivity.class);
        Bitmap shown = CameraHost.shown(create, R.id.create_duby_photoIv);
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    /** A business user picks videos: one over 60 s is refused with an alert, a short one is cropped square for the create screen. */
    @Test
    public void bizPicksVideoFromLibrary() throws Exception {
        // The "biz" flag is saved and the current user reloaded through DBIntroAPI before the
        // camera opens, so the screen sees a business account and offers videos in the picker.
        ParseUser.getCurrentUser().put("biz", true);
        ParseUser.getCurrentUser().save();
        AppDriver.Done loaded = new AppDriver.Done();
        DBIntroAPI.loadCurUser(loaded);
        loaded.await("loading the user");
        // 61000 ms is just over the 60 s limit and must be refused, while the 1000 ms video must
        // pass.
        Uri tooLong = CameraHost.galleryVideo(320, 240, 61000), ok = CameraHost.galleryVideo(320, 240, 1000);
        CameraHost.frame(DBFileManager.getMergedVideoPath(), 240, 240);
        Activity camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));

        tap(camera, R.id.camera_libraryIv);
        Intent chooser = CameraHost.started("the picker", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType().contains("video/*"));
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(tooLong));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The video can't exceed 60 seconds"));
        // The alert is dismissed so that the later checks on the latest dialog do not see it
        // again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tap(camera, R.id.camera_libraryIv);
        chooser = CameraHost.started("the picker", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(ok));
        Activity create = CameraHost.next(DBCreateDubyActivity.class);
        assertEquals(DBFileManager.getMergedVideoPath(), shadowOf((VideoView) view(create, R.id.create_duby_videoView)).getVideoPath());
        // The 320x240 source is expected to be cropped to a 240x240 square, the shorter side.
        assertTrue(CameraHost.probe(DBFileManager.getMergedVideoPath()).startsWith("240x240x"));
    }

    /**
     * The event is dispatched at point (150, 250) with equal down and event times, and a press
     * held between DOWN and UP counts as a long press.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 150, 250, 0));
    }

    /** Camera controls: flash cycles off/on/auto, tap focuses, long press locks AE/AF, flip to the front camera, video mode, close. */
    @Test
    public void cameraControls() {
        // Camera 0 faces back with orientation 90 and camera 1 faces front with orientation 270,
        // so the flip control has a second camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Later asserts read flash and focus modes from this Parameters object, relying on the
        // app's changes showing up in it.
        Camera.Parameters params = Camera.open(0).getParameters();
        shadowOf(params).setSupportedFocusModes("auto", "continuous-picture");
        // Calling setSupportedFlashModes with no arguments leaves the front camera with no flash
        // modes.
        shadowOf(Camera.open(1).getParameters()).setSupportedFlashModes();
        Activity camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));
        ImageView flash = view(camera, R.id.camera_flashIv);

        // Each click moves flash to the next state, from off to on, auto and back to off, and both
        // the icon and the camera mode must follow.
        int[] icons = {R.drawable.camera_flash_on, R.drawable.camera_flash_automatic, R.drawable.camera_flash_off};
        String[] modes = {"on", "auto", "off"};
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], params.getFlashMode());
        }

        View square = view(camera, R.id.camera_squareView);
        // A quick DOWN and UP is a tap: focus switches to "auto" with exactly one focus area, and
        // the focus mark fades in.
        touch(square, MotionEvent.ACTION_DOWN);
        touch(square, MotionEvent.ACTION_UP);
        assertEquals("auto", params.getFocusMode());
        assertEquals(1, params.getFocusAreas().size());
        AppDriver.waitUntil("the focus mark", () -> view(camera, R.id.camera_focusIv).getAlpha() == 1f);

        // Holding DOWN until the lock label shows is a long press, and the AE/AF lock is shown.
        touch(square, MotionEvent.ACTION_DOWN);
        AppDriver.waitUntil("the AE/AF lock", () -> view(camera, R.id.camera_aeaflockTv).getAlpha() == 1f);
        touch(square, MotionEvent.ACTION_UP);
        // A new press after the lock returns focus to "continuous-picture", and the lock label
        // fades out.
        touch(square, MotionEvent.ACTION_DOWN);
        assertEquals("continuous-picture", params.getFocusMode());
        AppDriver.waitUntil("the lock to go", () -> view(camera, R.id.camera_aeaflockTv).getAlpha() == 0f);

        tap(camera, R.id.camera_rotateIv);
        // Flipping opens camera 1, which has no flash modes, so a flash click must leave the icon
        // on off.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        flash.performClick();
        assertEquals(R.drawable.camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        tap(camera, R.id.camera_videoView);
        assertTrue(((DBBottomLineView) view(camera, R.id.camera_videoView)).mSelected);
        assertFalse(((DBBottomLineView) view(camera, R.id.camera_photoView)).mSelected);
        tap(camera, R.id.camera_closeIv);
        assertTrue(camera.isFinishing());
    }

    /** A photo taken with the camera, arriving on the create screen. */
    private static Activity photoOnCreateScreen() {
        Activity camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));
        tap(camera, R.id.camera_takeIv);
        CameraHost.crop(camera);
        return CameraHost.next(DBCreateDubyActivity.class);
    }

    /** Create and post: caption with its counter and an @mention picked from my sesh, rotate, post; the duby is on my profile. */
    @Test
    public void createAndPost() throws Exception {
        String friend = AppDriver.signUp();
        // CameraHost.signUpFollowing receives the current user's id, and the mention list is then
        // expected to offer friend.
        CameraHost.signUpFollowing(ParseUser.getCurrentUser().getObjectId());
        Activity create = photoOnCreateScreen();

        EditText caption = view(create, R.id.create_duby_descriptionEt);
        caption.append("Sunny day #beach ");
        // "Sunny day #beach " is 17 characters, so the counter shows 420 - 17 = 403.
        assertEquals(String.valueOf(420 - 17), ((TextView) view(create, R.id.create_duby_char_countTv)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A touch-up inside the caption opens the user search list, whose first cell is then
        // expected to be the friend.
        caption.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.waitUntil("my sesh", () -> view(create, R.id.userSearchView).findViewWithTag("cell0") != null);
        assertTrue(AppDriver.screenText(view(create, R.id.userSearchView)).contains(friend));
        view(create, R.id.userSearchView).findViewWithTag("cell0").performClick();
        String text = "Sunny day #beach @" + friend + " ";
        // Picking the cell appends "@" plus the name and a trailing space, and the counter drops
        // by that length too.
        assertEquals(text, caption.getText().toString());
        assertEquals(String.valueOf(420 - text.length()), ((TextView) view(create, R.id.create_duby_char_countTv)).getText().toString());

        Bitmap before = CameraHost.shown(create, R.id.create_duby_photoIv);
        tap(create, R.id.create_duby_rotateIv);
        // Rotating must swap in a different bitmap object rather than changing the shown one in
        // place.
        assertNotSame(before, CameraHost.shown(create, R.id.create_duby_photoIv));

        tap(create, R.id.create_duby_lightupRL);
        AppDriver.waitUntil("the post", create::isFinishing);
        String[] profile = new String[1];
        // Loads the current user's recent dubys (offset 0, page size 30), and exactly one result
        // proves the post went through once with the caption and an uploaded image URL.
        DubyRequest.loadUserDubies(create, null, 0, 30, "recent", (code, res) -> profile[0] = res);
        AppDriver.waitUntil("my profile", () -> profile[0] != null);
        JSONArray dubys = new JSONObject(profile[0]).optJSONArray("result");
        assertEquals(1, dubys.length());
        assertEquals(text, dubys.optJSONObject(0).optString("description"));
        assertTrue(dubys.optJSONObject(0).optString("dubyImage").startsWith("http"));
    }

    /** Save for later twice, delete one from the saved list with confirm, reopen the other and post it; the saved shortcut is then gone. */
    @Test
    public void savedDubys() {
        // Two dubys are saved for later, each with its own caption, so the later checks can tell
        // which one was deleted.
        for (String text : new String[]{"first", "second"}) {
            Activity create = photoOnCreateScreen();
            ((EditText) view(create, R.id.create_duby_descriptionEt)).setText(text);
            tap(create, R.id.create_duby_save_later_tv);
            AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Successfully saved.", shadowOf(saved).getMessage().toString());
            saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.waitUntil("back to the tabs", create::isFinishing);
        }

        Activity camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));
        // The saved shortcut shows only while saved dubys exist; after the last one is posted it
        // must be GONE.
        assertEquals(View.VISIBLE, view(camera, R.id.camera_saved_ll).getVisibility());
        tap(camera, R.id.camera_saved_ll);
        Activity list = CameraHost.next(DBSavedDubysActivity.class);
        GridView grid = view(list, R.id.saved_dubys_gv);
        assertEquals(2, grid.getCount());
        // Deleting the first cell and confirming leaves only "second" to reopen, which shows that
        // the first cell held "first".
        grid.getChildAt(0).findViewById(R.id.cell_saved_duby_trash_iv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.are_you_sure_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the deletion", () -> grid.getCount() == 1);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity create = CameraHost.next(DBCreateDubyActivity.class);
        assertEquals("second", ((EditText) view(create, R.id.create_duby_descriptionEt)).getText().toString());
        tap(create, R.id.create_duby_lightupRL);
        AppDriver.waitUntil("the post", create::isFinishing);
        // Posting a saved duby also finishes the saved list screen.
        assertTrue(list.isFinishing());

        camera = AppDriver.start(new Intent(CameraHost.app(), DBCameraActivity.class));
        assertEquals(View.GONE, view(camera, R.id.camera_saved_ll).getVisibility());
    }
}
