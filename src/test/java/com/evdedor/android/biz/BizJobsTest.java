/*
 * Runs the business-profile screens end to end against a local Parse server. Each test makes a
 * business user by signing up through the app and then setting business fields over the server's
 * REST API, seeds rows (locations, tips, live menus, ads, shares) the same way, drives the app
 * with taps and dialogs, and checks both the screen text and the stored rows read back over REST.
 * The private helpers cover REST access (rest, get, find, create, batch), user setup (signUp,
 * logIn, load) and UI steps that each wait with waitUntil first, since network callbacks reach the
 * main looper later.
 */
package com.evdedor.android.biz;

import static com.evdedor.android.AppDriver.waitUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.biz.DBBizCat;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.biz.DBBizAdMapActivity;
import com.evdedor.android.ui.activities.biz.tutorials.*;
import com.evdedor.android.ui.activities.camera.DBCameraActivity;
import com.evdedor.android.ui.activities.camera.DBCreateDubyActivity;
import com.evdedor.android.ui.activities.story.DBSendStoryActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.adapters.DBProfileLiveMenusAdapter;
import com.evdedor.android.ui.fragments.biz.*;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.DBBizAPI;
import com.evdedor.android.webapis.DBIntroAPI;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Native graphics mode makes Bitmap work on real pixels, so jpeg() produces actual JPEG bytes for
 * the uploads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BizJobsTest extends AppTest {

    /** The header shows the primary location, both map pins and the two newest tips, and pages the live-menu strip. */
    @Test
    public void headerShowsLocationPinsTipsAndPagesLiveMenus() {
        // signUp also sets location_geo to 30.2,-97.7, which is why that point appears as a second
        // pin beside the store.
        String id = signUp(",\"category\":\"Coffee\"");
        loc(id, "Main Store", true, 30.2713, -97.7426);
        // Three tips in creation order; the header shows only the two newest, so the first must be
        // absent.
        for (String tip : new String[]{"Great beans", "Nice staff", "Slow wifi"}) tip(id, tip);
        // 21 live-menu messages: one more than the first page of 20, so the strip has a second
        // page to fetch.
        batch("PrivateMessage", 21, "{\"fromUser\":" + ptr("_User", id) + ",\"liveMenu\":true,\"story\":true,\"biz\":true}", null);
        DBMainTabActivity a = profile();
        waitUntil("the location", () -> text(a).contains("Main Store"));
        String text = text(a);
        // "24 hours open" comes from the 12:00AM-12:00AM hours that locJson stores for every day.
        assertTrue(text, text.contains("Coffee") && text.contains("miles away") && text.contains("24 hours open"));
        assertTrue(text, text.contains("Slow wifi") && text.contains("Nice staff") && !text.contains("Great beans"));
        assertTrue(pins(map(a.findViewById(R.id.profile_header_map))).containsAll(Arrays.asList(new LatLng(30.2713, -97.7426), new LatLng(30.2, -97.7))));

        RecyclerView strip = a.findViewById(R.id.profile_header_biz_lmenusRv);
        DBProfileLiveMenusAdapter menus = (DBProfileLiveMenusAdapter) strip.getAdapter();
        assertEquals(20, menus.mStories.size());
        // Scrolls far right on each poll until the adapter has paged in the 21st menu and reports
        // no more.
        waitUntil("the next page of live menus", () -> {
            strip.scrollBy(10000, 0);
            return menus.mStories.size() == 21 && !menus.mHasMoreLiveMenus;
        });
    }

    /** A new location is geocoded and saved with its hours as the primary BizLoc, then edited to new coordinates; the fields save (updateUserProfile). */
    @Test
    public void editPageAddsAndEditsALocationAndSavesTheFields() throws Exception {
        // Makes sure a BizCat row named Coffee exists, creating it only if none does.
        category("Coffee");
        String id = signUp(",\"category\":\"Coffee\"");
        DBMainTabActivity a = profile();
        LinearLayout rows = editPage(a, 0);
        View page = a.getCurFragment().getView();
        String[] fields = {"Downtown", "5 Congress Ave", "Austin", "78701", "5125550123"};
        // The fields are found by the tags locField0 to locField4, filled here as name, street,
        // city, postcode and phone.
        for (int i = 0; i < 5; i++) type(page, "locField" + i, fields[i]);
        tap(page, R.id.biz_edit_page_hoursTv);
        // Sets 9 and 17 as the daily open and close hours; the stored hrs then holds
        // "9:00am-5:00pm" for all seven days.
        hours(a, 9, 17);
        tap(page, R.id.biz_edit_page_add_newLocTv);
        waitUntil("the new location row", () -> rows.isShown() && rows.getChildCount() == 1);
        JSONObject loc = find("BizLoc", "{\"user\":" + ptr("_User", id) + "}", "name").getJSONObject(0);
        // The coordinates are the ones the app geocoded from the typed address, and the location
        // was saved as primary.
        assertEquals("30.2713,-97.7426 true", coords(loc) + " " + loc.getBoolean("primary"));
        assertEquals(String.join(",", Collections.nCopies(7, "\"9:00am-5:00pm\"")), loc.getJSONArray("hrs").join(","));

        // Row tags are "Loc" plus the row index.
        rows.findViewWithTag("Loc0").performClick();
        View dialog = dialog(a, "BizEditLoc");
        type(dialog, "locField3", "78702");
        dialog.findViewById(R.id.edit_loc_saveBtn).performClick();
        ok("Successfully updated.");
        assertTrue(text(rows), text(rows).contains("Downtown\n5 Congress Ave\nAustin, TX 78702"));
        // Changing only the postcode moves the stored point, so the app geocodes again on update.
        assertEquals("30.2638,-97.7166", coords(get("BizLoc", loc.getString("objectId"))));

        ((EditText) page.findViewById(R.id.biz_edit_page_biz_nameEt)).setText("Bean There");
        ((EditText) page.findViewById(R.id.biz_edit_page_websiteEt)).setText("bean.example");
        tap(page, R.id.biz_edit_page_saveBtn);
        ok("Successfully saved");
        JSONObject me = get("_User", id);
        // category still holds the value from sign-up, so the save writes it back along with the
        // edited fields.
        assertEquals("Bean There bean.example Coffee", me.getString("company") + " " + me.getString("website") + " " + me.getString("category"));
    }

    /** A refused geocoding request, or an update of a location gone from the server, ends in an alert and keeps the location dialog; delete removes a location (remLoc). */
    @Test
    public void locationDialogKeepsItsFailuresAndDeletes() {
        String id = signUp("");
        String main = loc(id, "Main Store", true, 30.2713, -97.7426);
        String branch = loc(id, "Branch", false, 30.2713, -97.7426);
        DBMainTabActivity a = profile();
        // Two location rows are expected, Main Store and Branch.
        LinearLayout rows = editPage(a, 2);
        rows.findViewWithTag("Loc0").performClick();
        View dialog = dialog(a, "BizEditLoc");
        // A 2000-character street makes the geocoding request fail; the app shows "Connection
        // failed." for it.
        type(dialog, "locField1", "\u6771".repeat(2000));
        dialog.findViewById(R.id.edit_loc_saveBtn).performClick();
        ok("Connection failed.");
        type(dialog, "locField1", "1 Main St");
        type(dialog, "locField3", "78702");
        // Deletes the location on the server behind the app's back, so the next update fails with
        // "Object not found."
        rest("DELETE", "classes/BizLoc/" + main, null);
        dialog.findViewById(R.id.edit_loc_saveBtn).performClick();
        ok("Object not found.");
        DialogFragment open = (DialogFragment) a.getFragmentManager().findFragmentByTag("BizEditLoc");
        assertTrue(open.isVisible());
        // The row still shows the old street and postcode: the failed updates leave the list as it
        // was.
        assertTrue(text(rows), text(rows).startsWith("Main Store\n1 Main St\nAustin, TX 78701"));

        // Back closes the kept dialog so the branch's dialog can be opened next.
        open.getDialog().onBackPressed();
        waitUntil("the dialog to close", () -> a.getFragmentManager().findFragmentByTag("BizEditLoc") == null);
        rows.findViewWithTag("Loc1").performClick();
        tap(dialog(a, "BizEditLoc"), R.id.edit_loc_deleteBtn);
        ok("Successfully deleted.");
        assertEquals(1, rows.getChildCount());
        // A GET of a deleted object returns an error body without objectId, which is how the
        // deletion is checked.
        assertFalse(get("BizLoc", branch).has("objectId"));
    }

    /** Insights list the ad with its reach and rates; its details chart and map the shares; a map tap opens the full-screen map, whose replay spreads them again. */
    @Test
    public void insightsLeadToAdDetailsAndTheFullScreenMap() throws Exception {
        String id = signUp("");
        // An ad (a biz Duby) created by the user at -33.87,151.21; that point is later checked as
        // a pin of its own.
        String duby = create("Duby", "{\"createdBy\":" + ptr("_User", id) + ",\"description\":\"Latte ad\",\"biz\":true,\"location_geo\":" + geo(-33.87, 151.21) + "}");
        Thread.sleep(100);
        List<LatLng> shares = Arrays.asList(new LatLng(-37.81, 144.96), new LatLng(-27.47, 153.03));
        for (LatLng at : shares)
            create("Share", "{\"duby\":" + ptr("Duby", duby) + ",\"vote\":3,\"valid\":true,\"seen\":true,\"location\":" + geo(at.latitude, at.longitude) + "}");
        // Sets the ad's counters directly; with noPassCount 0 both pass rates show 100%.
        rest("PUT", "classes/Duby/" + duby, "{\"numUsersSharedTo\":2,\"shareCount\":2,\"noPassCount\":0}");

        DBMainTabActivity a = profile();
        tap(a, R.id.profile_biz_insightsLL);
        View insights = top(a, DBBizInsightsFragment.class).getView();
        View ad = row(insights.findViewById(R.id.biz_insights_rv), "Latte ad");
        // At least the 2 users set in numUsersSharedTo.
        assertTrue(Integer.parseInt(shown(insights, R.id.biz_insights_people_reachedTv)) >= 2);
        assertEquals("100%", shown(insights, R.id.biz_insights_pass_rateTv));

        ad.performClick();
        View details = top(a, DBBizAdDetailsFragment.class).getView();
        GoogleMap map = map(details.findViewById(R.id.biz_addetails_map));
        waitUntil("the shares on the map", () -> pins(map).containsAll(shares));
        assertTrue(pins(map).contains(new LatLng(-33.87, 151.21)));
        assertNotNull(((LineChart) details.findViewById(R.id.biz_addetails_chart)).getData());
        assertEquals("100%", shown(details, R.id.biz_addetails_passRateTv));

        // Any point on the map counts as a tap that opens the full-screen map.
        map.performMapClick(new LatLng(-30, 150));
        DBBizAdMapActivity full = next(DBBizAdMapActivity.class);
        GoogleMap[] fullMap = new GoogleMap[1];
        ((SupportMapFragment) full.getSupportFragmentManager().findFragmentById(R.id.biz_admap_map)).getMapAsync(m -> fullMap[0] = m);
        waitUntil("the spread on the full map", () -> fullMap[0] != null && pins(fullMap[0]).containsAll(shares));
        tap(full, R.id.biz_admap_replayIv);
        // Right after the replay tap the shares are no longer all pinned; they return as the
        // replay runs.
        assertFalse(pins(fullMap[0]).containsAll(shares));
        waitUntil("the replayed spread", () -> pins(fullMap[0]).containsAll(shares));
    }

    /** The map overlay opens the stores: pins for the locations and the user, phone, website, more locations (getLoc) and directions. */
    @Test
    public void storesShowPinsAndOpenPhoneWebsiteMoreAndDirections() {
        String id = signUp(",\"website\":\"bean.example\"");
        loc(id, "Main Store", true, 30.2713, -97.7426);
        // 99 extra branches in one batch request, so with the main store and the user's own pin
        // the map holds 101 markers.
        List<String> branches = batch("BizLoc", 99, locJson(id, "Branch", false, 30.2638, -97.7166), null);
        // The finally block deletes the 99 branches again even when an assertion fails.
        try {
            DBMainTabActivity a = profile();
            tap(a, R.id.profile_biz_map_overlayFL);
            View stores = top(a, DBBizStoresFragment.class).getView();
            assertEquals("Main Store", shown(stores, R.id.biz_stores_titleTv));
            GoogleMap map = map(stores.findViewById(R.id.biz_stores_map));
            waitUntil("the pins", () -> map.getMarkers().size() == 101);
            assertTrue(pins(map).containsAll(Arrays.asList(new LatLng(30.2713, -97.7426), new LatLng(30.2638, -97.7166), new LatLng(30.2, -97.7))));

            RecyclerView rv = stores.findViewById(R.id.biz_stores_rv);
            // Waits for the row offering the 99 non-primary locations.
            row(rv, "View additional 99 locations");
            tap(rv, R.id.cell_biz_stores_info_phone_fl);
            // The phone from locJson is dialed in its formatted form.
            assertEquals("android.intent.action.DIAL tel:(512) 555-0100", started(a));
            tap(rv, R.id.cell_biz_stores_info_website_fl);
            assertEquals("android.intent.action.VIEW http://bean.example", started(a));
            tap(rv, R.id.cell_biz_stores_info_load_more_ll);
            // The load-more row hides once the remaining locations are loaded.
            waitUntil("no more locations", () -> !rv.findViewById(R.id.cell_biz_stores_info_load_more_ll).isShown());

            tap(rv, R.id.cell_biz_stores_info_additional_ll);
            // Direction buttons are tagged "direction" plus row index; direction1 belongs to a
            // branch, whose coordinates the directions link carries.
            waitUntil("all locations", () -> rv.findViewWithTag("direction1") != null);
            rv.findViewWithTag("direction1").performClick();
            assertEquals("android.intent.action.VIEW http://maps.google.com/maps?daddr=30.2638,-97.7166", started(a));
        } finally {
            // A null json turns batch into deletes of the given ids.
            batch("BizLoc", branches.size(), null, branches);
        }
    }

    /** A visitor leaves a tip from the business header (addTip); the owner approves it and ignores another from the new tips. */
    @Test
    public void visitorLeavesATipAndOwnerApprovesOrIgnoresNewTips() {
        String biz = signUp("");
        // A second sign-up makes a visitor the current user, so the tip comes from someone other
        // than the business.
        AppDriver.signUp();
        AppDriver.Done done = new AppDriver.Done();
        DBBizAPI.addTip(biz, "Slow wifi", done);
        done.await("a tip");
        DBMainTabActivity a = main();
        DBFragmentHelper.pushProfile(a, biz);
        top(a, DBProfileFragment.class);
        // The visitor's view of the business has Leave a Tip and no Insights, which tells it apart
        // from the owner's.
        waitUntil("the visitor's header", () -> text(a).contains("Leave a Tip") && !text(a).contains("Insights"));
        tap(a, R.id.profile_biz_leaveTipLL);
        View add = top(a, DBBizAddTipFragment.class).getView();
        ((EditText) add.findViewById(R.id.biz_add_tip_textEt)).setText("Try the mocha");
        add.findViewById(R.id.biz_add_tip_addBtn).performClick();
        ok("Successfully posted.");
        // Back on the profile once the tip is posted.
        top(a, DBProfileFragment.class);

        // Switches the current user back to the business to decide the two pending tips.
        logIn(biz);
        DBMainTabActivity owner = tab(2);
        row(top(owner, DBNotificationsFragment.class).getView().findViewById(R.id.recyclerView), "New Tips").performClick();
        RecyclerView rv = top(owner, DBBizNewTipsFragment.class).getView().findViewById(R.id.new_tips_recyclerView);
        row(rv, "Try the mocha").findViewById(R.id.cell_biz_tip_approveTv).performClick();
        row(rv, "Slow wifi").findViewById(R.id.cell_biz_tip_ignoreTv).performClick();
        waitUntil("the decided tips to go", () -> rv.getAdapter().getItemCount() == 0);
        // Ordered by tip text, "Slow wifi" comes before "Try the mocha", so index 0 is the ignored
        // tip (approved false) and index 1 the approved one.
        waitUntil("the decisions saved", () -> {
            JSONArray tips = find("BizTips", "{\"bizUser\":" + ptr("_User", biz) + "}", "tip");
            return tips.length() == 2 && tips.optJSONObject(0).optString("approved").equals("false") && tips.optJSONObject(1).optString("approved").equals("true");
        });
    }

    /** The tips box opens all tips (DBBizAllTipsFragment), where the owner replies to one with Enter (replyTip). */
    @Test
    public void ownerRepliesToATipFromAllTips() throws Exception {
        String biz = signUp("");
        // Seeded as already approved, so it shows in the owner's tips box.
        String tip = tip(biz, "Love the scones");
        DBMainTabActivity a = profile();
        waitUntil("the tip", () -> text(a).contains("Love the scones"));
        tap(a, R.id.profile_biz_tipsLl);
        RecyclerView rv = top(a, DBBizAllTipsFragment.class).getView().findViewById(R.id.all_tips_recyclerView);
        EditText reply = row(rv, "Love the scones").findViewById(R.id.cell_biz_tip_reply_et);
        reply.setText("Thanks!");
        // Only a key-down Enter is sent, and the reply goes out on it.
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ok("Successfully sent");
        assertEquals("Thanks!", get("BizTips", tip).getString("reply"));
    }

    /** Jobs 12 and 13: the first "Add" opens live-menu tutorials 1-3, the library photo then opens the send screen and tutorial 4 (flag_bizMenu), and the live menu is sent (BizPic, sendLiveMenu). */
    @Test
    public void firstLiveMenuWalksTheTutorialsAndIsSent() throws Exception {
        // Starts with flag_bizMenu false so the tutorials run; flagSaved later waits for it to
        // turn true.
        String id = signUp(",\"flag_bizMenu\":false");
        DBMainTabActivity a = profile();
        tap(a, R.id.profile_biz_lmenu_addIv);
        walk(DBBizLMTutorial1Activity.class, DBBizLMTutorial2Activity.class, DBBizLMTutorial3Activity.class);
        // Chooses "Photo Library" from the sheet and answers the pick intent with a JPEG inserted
        // in MediaStore.
        pickPhoto(a);
        Activity send = next(DBSendStoryActivity.class);
        walk(DBBizLMTutorial4Activity.class);
        flagSaved(id, "flag_bizMenu");
        tap(send, R.id.send_story_sendIv);
        ok("Successfully sent");
        assertTrue(send.isFinishing());
        // One PrivateMessage with liveMenu true and one BizPic of type Live Menu are stored for
        // the user.
        assertEquals(1, liveMenus(id));
        assertEquals(1, find("BizPic", "{\"user\":" + ptr("_User", id) + ",\"type\":\"Live Menu\"}", "type").length());
        // The profile is marked for reload after the send.
        assertTrue(((DBProfileFragment) a.getCurFragment()).needsReload);
    }

    /** A live menu in the strip opens in the story viewer with its caption; its trash asks, then removes it (remLiveMenu). */
    @Test
    public void removesALiveMenuFromTheStoryViewer() {
        String id = signUp("");
        AppDriver.Done sent = new AppDriver.Done();
        // Sends the live menu through the app's own API instead of the screens, with bytes from
        // jpeg().
        DBBizAPI.sendLiveMenu(new ParseFile("menu.jpg", jpeg()), "Soup of the day", sent);
        sent.await("a live menu");
        DBMainTabActivity a = profile();
        RecyclerView strip = a.findViewById(R.id.profile_header_biz_lmenusRv);
        waitUntil("the live menu", () -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        Activity story = next(DBStoryActivity.class);
        tap(story, R.id.story_trashIv);
        // The caption is checked while the confirm alert is open, before it is answered.
        assertTrue(text(story).contains("Soup of the day"));
        ok("Are you sure you want to delete this live menu?");
        waitUntil("the viewer to close", story::isFinishing);
        assertEquals(0, liveMenus(id));
    }

    /** The camera opens camera tutorials 1-2, the create screen opens 3, and the profile after the post opens 4, whose OK marks them seen (flag_bizCam). */
    @Test
    public void cameraTutorialsOpenFromCameraCreateAndProfile() {
        String id = signUp(",\"flag_bizCam\":false");
        // Built with a controller so the test can pause and resume it later.
        ActivityController<DBMainTabActivity> main = Robolectric.buildActivity(DBMainTabActivity.class).setup();
        main.get().findViewById(R.id.main_tabbar).findViewWithTag("tabitem4").performClick();
        next(DBCameraActivity.class);
        walk(DBBizCamTutorial1Activity.class, DBBizCamTutorial2Activity.class);

        // The create screen takes its photo, video path and saved number from these statics, so
        // they are set before it starts.
        DBCreateDubyActivity.mPhoto = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        DBCreateDubyActivity.mVideoPath = "";
        DBCreateDubyActivity.mSavedNum = -1;
        Activity create = AppDriver.start(new Intent(main.get(), DBCreateDubyActivity.class));
        walk(DBBizCamTutorial3Activity.class);
        create.findViewById(R.id.create_duby_lightupRL).performClick();
        waitUntil("the post", create::isFinishing);
        // A pause and resume of the main screen after the post brings up tutorial 4.
        main.pause().resume();
        walk(DBBizCamTutorial4Activity.class);
        flagSaved(id, "flag_bizCam");
    }

    /**
     * Calls the Parse server's REST API with the master key, sending json as the body when given;
     * the answer's body is returned as text, read from the error stream for status 400 and above,
     * so error answers come back instead of throwing.
     */
    private static String rest(String method, String path, String json) {
        return unchecked(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "evdedor-app");
            c.setRequestProperty("X-Parse-Master-Key", "evdedor-local-master");
            c.setRequestProperty("Content-Type", "application/json");
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(UTF_8));
                }
            }
            return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), UTF_8);
        });
    }

    /**
     * Wraps checked exceptions in AssertionError so the helpers can run inside lambdas and still
     * fail the test.
     */
    private static <T> T unchecked(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject get(String cls, String id) {
        return unchecked(() -> new JSONObject(rest("GET", "classes/" + cls + "/" + id, null)));
    }

    /**
     * where is a JSON query, URL-encoded; order names the sort key.
     */
    private static JSONArray find(String cls, String where, String order) {
        return unchecked(() -> new JSONObject(rest("GET", "classes/" + cls + "?order=" + order + "&where=" + URLEncoder.encode(where, UTF_8), null)).getJSONArray("results"));
    }

    private static String create(String cls, String json) {
        return unchecked(() -> new JSONObject(rest("POST", "classes/" + cls, json)).getString("objectId"));
    }

    /**
     * Sends n requests in one batch call: n POSTs of json to the class, or, when json is null,
     * DELETEs of the first n ids. Returns the objectId of each answer in request order, empty for
     * deletes.
     */
    private static List<String> batch(String cls, int n, String json, List<String> ids) {
        StringBuilder b = new StringBuilder("{\"requests\":[");
        for (int i = 0; i < n; i++)
            b.append(i > 0 ? "," : "").append(json == null ? "{\"method\":\"DELETE\",\"path\":\"/parse/classes/" + cls + "/" + ids.get(i) + "\"}"
                    : "{\"method\":\"POST\",\"path\":\"/parse/classes/" + cls + "\",\"body\":" + json + "}");
        JSONArray answers = unchecked(() -> new JSONArray(rest("POST", "batch", b.append("]}").toString())));
        List<String> made = new ArrayList<>();
        for (int i = 0; i < answers.length(); i++) made.add(answers.optJSONObject(i).optJSONObject("success").optString("objectId"));
        return made;
    }

    private static String ptr(String cls, String id) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + cls + "\",\"objectId\":\"" + id + "\"}";
    }

    private static String geo(double lat, double lng) {
        return "{\"__type\":\"GeoPoint\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}";
    }

    private static void category(String name) {
        String json = "{\"category\":\"" + name + "\",\"type\":\"Company\",\"valid\":true}";
        if (find("BizCat", json, "category").length() == 0) create("BizCat", json);
    }

    /**
     * Signs up through the app, then over REST makes the user a business: company Brew Co, manual
     * location 30.2,-97.7, both tutorial flags true, plus any extra fields, which start with a
     * comma. The cached categories are emptied and the user reloaded so the app sees the new
     * fields.
     */
    private static String signUp(String fields) {
        AppDriver.signUp();
        String id = ParseUser.getCurrentUser().getObjectId();
        rest("PUT", "users/" + id, "{\"biz\":true,\"company\":\"Brew Co\",\"autoLocation\":false,\"flag_bizCam\":true,"
                + "\"flag_bizMenu\":true,\"location_geo\":" + geo(30.2, -97.7) + fields + "}");
        DBBizCat.allCats = new ArrayList<>();
        load();
        return id;
    }

    /**
     * Logs in by the stored username with the password AppDriver.signUp uses.
     */
    private static void logIn(String id) {
        AppDriver.Done done = new AppDriver.Done();
        DBIntroAPI.loginWith(get("_User", id).optString("username"), "secret1", done);
        done.await("log in");
        load();
    }

    private static void load() {
        AppDriver.Done done = new AppDriver.Done();
        DBIntroAPI.loadCurUser(done);
        done.await("loading the user");
    }

    private static String loc(String userId, String name, boolean primary, double lat, double lng) {
        return create("BizLoc", locJson(userId, name, primary, lat, lng));
    }

    /**
     * Every location has the same street, city, postcode and phone and is open 12:00AM-12:00AM on
     * all seven days.
     */
    private static String locJson(String userId, String name, boolean primary, double lat, double lng) {
        return "{\"user\":" + ptr("_User", userId) + ",\"name\":\"" + name + "\",\"street\":\"1 Main St\",\"city\":\"Austin\","
                + "\"state\":\"TX\",\"country\":\"United States\",\"postcode\":\"78701\",\"phone\":\"5125550100\",\"primary\":" + primary
                + ",\"location_geo\":" + geo(lat, lng) + ",\"hrs\":[" + "\"12:00AM-12:00AM\",".repeat(6) + "\"12:00AM-12:00AM\"]}";
    }

    private static DBMainTabActivity main() {
        return (DBMainTabActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DBMainTabActivity.class));
    }

    /**
     * Tabs are found by the tag "tabitem" plus index; in these tests 3 is the profile and 2 the
     * notifications.
     */
    private static DBMainTabActivity tab(int i) {
        DBMainTabActivity a = main();
        a.findViewById(R.id.main_tabbar).findViewWithTag("tabitem" + i).performClick();
        return a;
    }

    private static DBMainTabActivity profile() {
        DBMainTabActivity a = tab(3);
        // Waits for the header's Edit Page text, shown once the business header is loaded.
        waitUntil("the business header", () -> text(a).contains("Edit Page"));
        return a;
    }

    /**
     * Drains every started intent and keeps the last one for cls, so intents for other activities
     * are skipped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return (T) AppDriver.start(found[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T top(DBMainTabActivity a, Class<T> cls) {
        // Waits until the main tab's current fragment is of cls and has its view.
        waitUntil(cls.getSimpleName(), () -> cls.isInstance(a.getCurFragment()) && a.getCurFragment().getView() != null);
        return (T) a.getCurFragment();
    }

    private static void tap(View root, int id) {
        // Waits for the view to exist and be shown, since views can appear only after a callback;
        // the id's resource name labels the timeout.
        waitUntil(root.getResources().getResourceEntryName(id), () -> root.findViewById(id) != null && root.findViewById(id).isShown());
        root.findViewById(id).performClick();
    }

    private static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    /**
     * With a null activity the latest dialog's window is searched; the first view whose text
     * matches is clicked.
     */
    private static void press(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        (a != null ? a.getWindow() : ShadowDialog.getLatestDialog().getWindow()).getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(View v) {
        return AppDriver.screenText(v);
    }

    private static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /**
     * Finds the last laid-out row whose text contains the given text, polling as rows load; rows
     * not currently laid out are not checked.
     */
    private static View row(RecyclerView rv, String text) {
        View[] row = new View[1];
        waitUntil("a row with " + text, () -> {
            for (int i = 0; i < rv.getChildCount(); i++)
                if (text(rv.getChildAt(i)).contains(text)) row[0] = rv.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }

    private static View dialog(Activity a, String tag) {
        waitUntil(tag, () -> a.getFragmentManager().findFragmentByTag(tag) != null && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Waits for the latest alert to show exactly this message, presses its positive button and
     * waits for it to close.
     */
    private static void ok(String message) {
        waitUntil("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the alert to close", () -> !alert.isShowing());
    }

    /**
     * Sets the daily open and close times on the hour through the time pickers of the hours
     * dialog, then saves.
     */
    private static void hours(Activity a, int open, int close) {
        View v = dialog(a, "BizEditHours");
        for (int i = 0; i < 2; i++) {
            v.findViewById(R.id.edit_hours_dailyView).findViewById(i == 0 ? R.id.set_time_openTv : R.id.set_time_closeTv).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(i == 0 ? open : close, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        v.findViewById(R.id.edit_hours_saveBtn).performClick();
    }

    /**
     * The photo is inserted into MediaStore and written before its uri is returned as the pick
     * result.
     */
    private static void pickPhoto(Activity a) throws Exception {
        waitUntil("the photo sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        press(null, "Photo Library");
        Intent pick = shadowOf(a).getNextStartedActivity();
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "menu.jpg");
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg());
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * getMapAsync answers on a later looper turn, so the map is awaited.
     */
    private static GoogleMap map(View mapView) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    private static List<LatLng> pins(GoogleMap map) {
        List<LatLng> pins = new ArrayList<>();
        for (Marker m : map.getMarkers()) pins.add(m.getPosition());
        return pins;
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, String tag, String text) {
        ((EditText) root.findViewWithTag(tag)).setText(text);
    }

    private static LinearLayout editPage(DBMainTabActivity a, int rows) {
        tap(a, R.id.editProfileLL);
        LinearLayout list = top(a, DBBizEditPageFragment.class).getView().findViewById(R.id.biz_edit_page_locsLL);
        waitUntil("the location rows", () -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Returns latitude,longitude of location_geo as text, e.g. "30.2713,-97.7426".
     */
    private static String coords(JSONObject loc) {
        JSONObject geo = loc.optJSONObject("location_geo");
        return geo.optDouble("latitude") + "," + geo.optDouble("longitude");
    }

    /**
     * The action and data of the next intent the activity started, e.g. a dial intent with its
     * tel: uri.
     */
    private static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    /**
     * Each step waits for its tutorial activity, presses OK and checks it finishes, in the order
     * given.
     */
    @SafeVarargs
    private static void walk(Class<? extends Activity>... steps) {
        for (Class<? extends Activity> cls : steps) {
            Activity step = next(cls);
            press(step, "OK");
            assertTrue(step.isFinishing());
        }
    }

    /**
     * Tips are created approved, with the business as both author and recipient.
     */
    private static String tip(String biz, String text) {
        return create("BizTips", "{\"bizUser\":" + ptr("_User", biz) + ",\"fromUser\":" + ptr("_User", biz) + ",\"tip\":\"" + text + "\",\"approved\":true}");
    }

    /**
     * Counts the user's live menus as PrivateMessage rows with liveMenu true.
     */
    private static int liveMenus(String id) {
        return find("PrivateMessage", "{\"fromUser\":" + ptr("_User", id) + ",\"liveMenu\":true}", "caption").length();
    }

    /**
     * Polls the user over REST until the flag is stored as true.
     */
    private static void flagSaved(String id, String flag) {
        waitUntil(flag, () -> rest("GET", "users/" + id, null).contains("\"" + flag + "\":true"));
    }
}
