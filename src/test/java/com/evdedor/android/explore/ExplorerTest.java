/*
 * End-to-end tests of the Explore tab (tab 1) and the screens reached from it, run against the
 * server through ExploreBase. Each test signs up fresh users, seeds dubys, stories or stores,
 * opens the tab and finds cells in the explorer RecyclerView through cell, then checks both the
 * screen and the server rows that result, such as LiveStats, PrivateMessage and BizLoc. mGrid is
 * looked up lazily on the first cell call of a test. Started-activity intents are drained with
 * forgetStarted before steps whose intents are checked, so nextStarted and the null check see only
 * new ones.
 */
package com.evdedor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.fragments.explorer.DBExplorerDeepBrandsFragment;
import com.evdedor.android.ui.fragments.explorer.DBExplorerDeepDubysFragment;
import com.evdedor.android.ui.fragments.explorer.DBExplorerDeepTagsFragment;
import com.evdedor.android.ui.fragments.explorer.DBExplorerDeepUsersFragment;
import com.evdedor.android.ui.fragments.explorer.DBStorefrontsFragment;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.ui.views.DBExplorerSearchView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ExplorerTest extends ExploreBase {

    /**
     * JUnit makes a new test instance per test, so this starts null in each one.
     */
    RecyclerView mGrid;

    /**
     * position only scrolls the grid so the cell is laid out; an Integer tagOrId is looked up as a
     * view id, anything else as a tag such as "cellItem500".
     */
    View cell(int position, Object tagOrId) {
        if (mGrid == null)
            mGrid = main.findViewById(R.id.explorer_rv);
        return waitFor("cell " + tagOrId, () -> {
            mGrid.scrollToPosition(position);
            idle();
            return tagOrId instanceof Integer ? mGrid.findViewById((Integer) tagOrId) : mGrid.findViewWithTag(tagOrId);
        });
    }

    /**
     * Each call takes one intent off the application's queue of started activities, waiting until
     * one exists.
     */
    static Intent nextStarted() {
        return waitFor("an intent", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Empties the queue so later checks see only intents started after this point.
     */
    static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /**
     * Reads the LiveStats rows whose types array holds section and returns each row's key field.
     */
    static List<String> shown(String section, String key) throws Exception {
        return ParseQuery.getQuery("LiveStats").whereContainsAll("types", List.of(section)).find().stream().map(o -> o.getString(key)).collect(Collectors.toList());
    }

    /** Explore grid: getExplorer fills the sections, a cell opens the duby or the profile, and a LiveStats change on the server shows live. */
    @Test
    public void gridFillsOpensCellsAndShowsLiveScores() throws Exception {
        // fan is signed up first; the second signUp makes another user current, and that user
        // posts the duby, so fan votes on someone else's duby.
        User fan = signUp();
        signUp();
        String text = "grid " + nonce();
        String dubyId = postDuby(text, "");
        openTab(1);
        // The scoreboard cell at position 4 is found through its score view, then widened to the
        // whole cell with row.
        View scoreboard = row(cell(4, R.id.cell_explorer_sb_user_score_tv), RecyclerView.class);
        TextView myScore = scoreboard.findViewById(R.id.cell_explorer_sb_user_score_tv);
        TextView dubyScore = scoreboard.findViewWithTag("sb_duby_1_score");
        assertEquals(text, ((TextView) scoreboard.findViewWithTag("sb_duby_1_desc")).getText().toString());
        // Before the vote the user score reads 10 and the duby score 0; fan's pass vote must raise
        // both to 11 and 1 without a reload.
        assertEquals("10 0", myScore.getText() + " " + dubyScore.getText());
        cloud(fan, "voteDuby", "{\"dubyId\":\"" + dubyId + "\",\"pass\":true}");
        AppDriver.waitUntil("live scores", () -> (myScore.getText() + " " + dubyScore.getText()).equals("11 1"));

        // Each opened item is checked against the LiveStats rows of its section, s5 for this cell
        // and s9 for the user cell below.
        tap(cell(10, "cellItem500"));
        assertTrue(shown("s5", "duby").contains(top(DBDubyDetailFragment.class).mDuby.id));
        back();
        tap(cell(30, "cellItem900"));
        assertTrue(shown("s9", "user").contains(top(DBProfileFragment.class).mUserId));
    }

    /** Explore lock: the overlay shows while the config and a new user's influence and age lock the tab, and goes once the config does not. */
    @Test
    public void lockShowsUntilTheConfigUnlocks() {
        signUp();
        // Lock is switched on and the tab is started without loading the config, so the lock must
        // show and the grid stay empty.
        DBConfig.showExploreLock = true;
        start(1);
        View lock = main.findViewById(R.id.lockFrameLayout);
        mGrid = main.findViewById(R.id.explorer_rv);
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(0, mGrid.getAdapter().getItemCount());

        loadConfig();
        // Switching to tab 0 and back to tab 1 makes the Explore tab show again after the config
        // has loaded.
        tap(main.mTabBar.findViewWithTag("tabitem0"));
        tap(main.mTabBar.findViewWithTag("tabitem1"));
        assertEquals(View.GONE, lock.getVisibility());
        AppDriver.waitUntil("the grid", () -> mGrid.getAdapter().getItemCount() == 31);
    }

    /** Stories row: the New cell takes a photo and sends it as a story (DBSendStoryActivity), and its cell then opens it in DBStoryActivity. */
    @Test
    public void addAStoryAndViewIt() throws Exception {
        User me = signUp();
        openTab(1);
        // The cell tagged cellItem0 at position 1 is the New cell, which leads to the photo dialog
        // handled by takePhoto.
        tap(cell(1, "cellItem0"));
        takePhoto(main);
        // The send-story activity is the next one started after the photo result.
        Activity send = AppDriver.next();
        String caption = "story " + nonce();
        tap(send.findViewById(R.id.send_story_addCaptionIv));
        ((EditText) send.findViewById(R.id.send_story_captionEt)).setText(caption);
        tap(send.findViewById(R.id.send_story_sendIv));
        dialog("Successfully sent");
        // Exactly one PrivateMessage must hold this caption with the story flag set, sent from
        // this user.
        assertEquals(1, ParseQuery.getQuery("PrivateMessage").whereEqualTo("caption", caption).whereEqualTo("story", true)
                .whereEqualTo("fromUser", ptr("_User", me.id)).count());

        // mGrid was set by the earlier cell call; the new story's cell is found by its caption and
        // tapped as a whole row.
        tap(row(text(mGrid, caption), RecyclerView.class));
        Activity viewer = AppDriver.next();
        assertEquals(DBStoryActivity.class, viewer.getClass());
        text(viewer.getWindow().getDecorView(), caption);
    }

    /** A stories load that fails (here a session revoked on the server) shows the error and opens no story viewer. */
    @Test
    public void aFailedStoriesLoadOpensNoViewer() throws Exception {
        User me = signUp();
        String caption = "story " + nonce();
        // The story is sent by the user just signed up, with an empty recipient, so its cell shows
        // in the stories row.
        sendStory("", caption);
        openTab(1);
        // Waiting for the New cell makes sure the grid is loaded and mGrid is set before the story
        // cell is searched.
        cell(1, "cellItem0");
        // The cell is captured while the session is still valid.
        View cell = row(text(mGrid, caption), RecyclerView.class);
        String where = URLEncoder.encode("{\"sessionToken\":\"" + me.token + "\"}", "UTF-8");
        // The session for this token is found by a master-key query and deleted, so the app's next
        // request with it fails.
        master("DELETE", "sessions/" + master("GET", "sessions?where=" + where, null).getJSONArray("results").getJSONObject(0).getString("objectId"), null);
        // Intents left over from opening the tab are drained so the null check below sees only
        // what the tap starts.
        forgetStarted();
        tap(cell);
        dialog("session");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Teens take "th" first: 11, 12, 13 and 112 all end in "th" because the tens digit is 1.
     * Otherwise the last digit decides: 1 gives "st", 22 gives "22nd", 103 gives "103rd", and 0 or
     * 4 to 9 give "th".
     */
    static String ordinal(int n) {
        return n + (n / 10 % 10 == 1 ? "th" : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th");
    }

    /** Scoreboard: top dubys and top users, the user's own entry first and ordinal ranks that skip its rank; a user's picture opens the profile. */
    @Test
    public void scoreboardRanksTopDubysAndUsers() throws Exception {
        User me = signUp();
        String dubyId = postDuby("sb " + nonce(), "");
        openTab(1);
        tap(row(cell(4, R.id.cell_explorer_sb_user_score_tv), RecyclerView.class));
        // Main is paused while the board activity is in front and resumed once the board has
        // finished.
        mController.pause();
        Activity board = AppDriver.next();
        RecyclerView list = board.findViewById(R.id.scoreboardRv);
        // The posted duby's rank on the server, used to check the board's numbering.
        int dubyRank = ParseQuery.getQuery("LiveStats").whereEqualTo("duby", dubyId).getFirst().getInt("rank");
        // Row 0 is the user's own duby with its plain rank; row 1 starts the list proper at "1st",
        // or "2nd" when the own duby holds rank 1, since the own rank is skipped.
        assertEquals(String.valueOf(dubyRank), textOf(rowAt(list, 0), R.id.rankTv));
        assertEquals(ordinal(dubyRank == 1 ? 2 : 1), textOf(rowAt(list, 1), R.id.rankTv));
        // The row where the own rank would fall, clamped to the last row, must not show the user
        // again.
        assertNotEquals(me.name, textOf(rowAt(list, Math.min(dubyRank, list.getAdapter().getItemCount() - 1)), R.id.usernameTv));

        tap(board.findViewById(R.id.topUsersBtn));
        AppDriver.waitUntil("top users", () -> list.getAdapter().getItemCount() > 2);
        View mine = rowAt(list, 0);
        assertEquals(me.name, textOf(mine, R.id.usernameTv));
        // Grouping commas are dropped before parsing, so "1,234" reads as 1234.
        int myRank = Integer.parseInt(textOf(mine, R.id.rankTv).replace(",", ""));
        // Rows from 1 on show ranks with the own rank skipped, so row p shows p below myRank and p
        // + 1 from it. With myRank 5 and 20 rows, p = 5 shows "6th"; with myRank 50, p = 19 shows
        // "19th".
        int p = Math.min(myRank, list.getAdapter().getItemCount() - 1), rank = p >= myRank ? p + 1 : p;
        assertEquals(ordinal(rank), textOf(rowAt(list, p), R.id.rankTv));
        // The user LiveStats row with that rank on the server must name the same user as the board
        // row.
        ParseObject ranked = ParseQuery.getQuery("LiveStats").whereEqualTo("rank", rank).whereExists("user").getFirst();
        assertEquals(ranked.getString("username"), textOf(rowAt(list, p), R.id.usernameTv));

        // Row 1, or row 2 when the user is ranked first, is a row for another user.
        View first = rowAt(list, myRank == 1 ? 2 : 1);
        tap(first.findViewById(R.id.userIv));
        // Tapping a user's picture finishes the board and opens the profile in main.
        assertTrue(board.isFinishing());
        mController.resume();
        String userId = top(DBProfileFragment.class).mUserId;
        assertEquals(textOf(first, R.id.usernameTv), ParseUser.getQuery().get(userId).getUsername());
    }

    /**
     * A fresh item view is built from the adapter and clicked with the position as id, so the grid
     * does not need that child laid out.
     */
    static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /**
     * Renders each item through the adapter and searches it for text; -1 when no item matches.
     */
    static int position(GridView grid, String text) {
        for (int i = 0; i < grid.getCount(); i++)
            if (find(grid.getAdapter().getView(i, null, grid), text) != null)
                return i;
        return -1;
    }

    /** "See all" lists: dubys, tags (callTagApi) and a tag's dubys, brands, and users (DBExplorerDeepUsersAdapter); an item opens its duby or profile. */
    @Test
    public void seeAllListsOpenTheirItems() throws Exception {
        // This user is made a business with a master-key update; a third signUp then becomes the
        // current user who posts the tagged duby.
        User brand = signUp();
        master("PUT", "classes/_User/" + brand.id, "{\"biz\":true}");
        signUp();
        String tag = "t" + nonce();
        String dubyId = postDuby("deep #" + tag, "");
        openTab(1);
        // The "section5" header at position 9 opens the full dubys list.
        tap(cell(9, "section5"));
        View page = top(DBExplorerDeepDubysFragment.class).mView;
        assertEquals("Dubys", textOf(page, R.id.explorer_deep_dubys_title_tv));
        GridView dubys = page.findViewById(R.id.explorer_deep_dubys_gv);
        AppDriver.waitUntil("dubys", () -> dubys.getCount() > 1);
        click(dubys, 1);
        DBDubyDetailFragment detail = top(DBDubyDetailFragment.class);
        // Detail gets the whole list and the clicked index, not a single duby.
        assertEquals(1, (int) detail.mDubyIndex);
        assertEquals(dubys.getCount(), detail.mDubys.size());
        back();
        // One back leaves the detail, the second leaves the list for the grid.
        back();

        tap(cell(5, "section3"));
        GridView tags = top(DBExplorerDeepTagsFragment.class).mView.findViewById(R.id.explorer_deep_tags_gv);
        // position returns -1 while the tag is missing; mapping that to null keeps waitFor polling
        // until the tag is listed.
        click(tags, waitFor("my tag", () -> { int i = position(tags, "#" + tag); return i < 0 ? null : i; }));
        page = top(DBExplorerDeepDubysFragment.class).mView;
        assertEquals("#" + tag, textOf(page, R.id.explorer_deep_dubys_title_tv));
        GridView tagged = page.findViewById(R.id.explorer_deep_dubys_gv);
        // The fresh tag is used only by the one duby posted above.
        AppDriver.waitUntil("the tag's dubys", () -> tagged.getCount() == 1);
        click(tagged, 0);
        assertEquals(dubyId, top(DBDubyDetailFragment.class).mDubys.get(0).id);
        back();
        back();
        // Three backs leave the detail, the tag's dubys and the tag list.
        back();

        tap(cell(13, "section6"));
        DBExplorerDeepBrandsFragment deep = top(DBExplorerDeepBrandsFragment.class);
        RecyclerView brands = deep.mView.findViewById(R.id.explorer_deep_brands_rv);
        List<DBLiveStats> featured = new ArrayList<>(deep.mFeatured);
        // The live list is cut to one entry after a full copy is kept, so the layout has fewer
        // than nine featured brands.
        deep.mFeatured.subList(1, featured.size()).clear(); // fewer than nine featured brands
        brands.getAdapter().notifyDataSetChanged();
        tap(rowAt(brands, 9));
        // With that short list, tapping row 9 must leave the brands page on top.
        assertEquals(deep, top(DBExplorerDeepBrandsFragment.class));
        // The removed entries are put back before row 11 is tapped, which must open the profile of
        // a business user.
        deep.mFeatured.addAll(featured.subList(1, featured.size()));
        tap(rowAt(brands, 11));
        assertTrue(ParseUser.getQuery().get(top(DBProfileFragment.class).mUserId).getBoolean("biz"));
        back();
        back();

        tap(cell(29, "section9"));
        GridView users = top(DBExplorerDeepUsersFragment.class).mView.findViewById(R.id.explorer_deep_users_gv);
        AppDriver.waitUntil("users", () -> users.getCount() > 0);
        // The first user item must open the profile whose id matches that adapter item.
        click(users, 0);
        assertEquals(((DBModel) users.getAdapter().getItem(0)).id, top(DBProfileFragment.class).mUserId);
    }

    /** Storefront map: getBizLocMap pins the stores; a row gives directions and a call; an ownerless store's pin lists it, to be poked (getOnDuby). */
    @Test
    public void storefrontsPinDirectCallAndPoke() throws Exception {
        User me = signUp();
        // A random point between 40 and 45 degrees south and 140 and 145 west makes it unlikely
        // that stores from other runs are nearby.
        double lat = -40 - Math.random() * 5, lng = -140 - Math.random() * 5;
        AppDriver.Done moved = new AppDriver.Done();
        // The location callback is adapted to a Done so the move can be awaited.
        DubyRequest.updateUserLocation("Nowhere", lat, lng, false, (code, error) -> moved.onCompleted(error));
        moved.await("moving");
        // Logging in again reloads the current user after the move.
        logIn(me);
        String store = "Store " + nonce(), corner = "Corner " + nonce();
        AppDriver.Done added = new AppDriver.Done();
        // The store is added as the current user, 0.001 degrees north of the user's point.
        DBBizAPI.addNewStoreLoc(new String[]{store, "1 Main St", "Town", "12345", "5551234", "ST", "US", "" + (lat + 0.001), "" + lng, "true"},
                new ArrayList<>(), new APICallback<DBBizLoc>() {
                    @Override public void onCompleted(DBBizLoc loc, String error) { added.onCompleted(error); }
                });
        added.await("adding a store");
        // The corner store is made directly with the master key and no owner, 0.001 degrees south,
        // so its pin is the one the test looks for.
        String cornerId = master("POST", "classes/BizLoc", "{\"name\":\"" + corner + "\",\"city\":\"Town\",\"state\":\"ST\","
                + "\"location_geo\":{\"__type\":\"GeoPoint\",\"latitude\":" + (lat - 0.001) + ",\"longitude\":" + lng + "}}").getString("objectId");
        openTab(1);
        tap(main.findViewById(R.id.mapIconImageView));
        View page = top(DBStorefrontsFragment.class).mView;
        // The map arrives in a callback, so it is kept in a one-element array; each poll idles so
        // the callback and marker updates can run.
        GoogleMap[] map = new GoogleMap[1];
        top(DBStorefrontsFragment.class).mMapView.getMapAsync(m -> map[0] = m);
        Marker pin = waitFor("the corner's pin", () -> { idle();
            for (Marker m : map[0].getMarkers())
                if (m.getTag() != null && Math.abs(m.getPosition().latitude - (lat - 0.001)) < 1e-9)
                    return m;
            return null; });

        View row = row(text(page, store), RecyclerView.class);
        forgetStarted();
        tap(row.findViewById(R.id.cell_storefront_direction_tv));
        // The directions intent must carry the store's "latitude,longitude".
        assertTrue(nextStarted().getDataString().contains((lat + 0.001) + "," + lng));
        tap(row.findViewById(R.id.cell_storefront_call_tv));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Only digits are compared, so formatting in the dial URI does not matter.
        assertEquals("5551234", call.getData().getSchemeSpecificPart().replaceAll("\\D", ""));

        map[0].performMarkerClick(pin);
        idle();
        // After the pin click the first list row is the pinned store, and its poke control must
        // sit in a row naming the corner store.
        View poke = rowAt(page.findViewById(R.id.storefronts_rv), 0).findViewById(R.id.cell_storefront_poke_tv);
        text(row(poke, RecyclerView.class), corner);
        tap(poke);
        dialog("Thank you! We will let them know.");
        // The poke must add the user's id to the store's pokes on the server.
        assertTrue(ParseQuery.getQuery("BizLoc").get(cornerId).getList("pokes").contains(me.id));
    }

    /** Search: people, tags and businesses by their cloud functions beside near-me rows; a result opens its profile or duby and is kept as recent. */
    @Test
    public void searchFindsOpensAndRemembers() throws Exception {
        // friend and shop are signed up first; the last signUp is the current user who posts the
        // tagged duby.
        User friend = signUp();
        User shop = signUp();
        master("PUT", "classes/_User/" + shop.id, "{\"biz\":true}");
        signUp();
        String tag = "s" + nonce();
        String dubyId = postDuby("search #" + tag, "");
        openTab(1);
        SearchView search = main.findViewById(R.id.explorer_search_view);
        tap(search.findViewById(R.id.search_button));
        DBExplorerSearchView overlay = main.findViewById(R.id.explorer_search_overlay_view);
        // The results list is taken as the overlay's last child.
        RecyclerView results = (RecyclerView) overlay.getChildAt(overlay.getChildCount() - 1);
        text(overlay, "Near Me");
        AppDriver.waitUntil("people near me", () -> results.getAdapter().getItemCount() > 2);
        search.setQuery(friend.name, true);
        // The row is hit with a touch sequence delivered to its parent instead of performClick.
        touch(row(text(overlay, friend.name), RecyclerView.class));
        assertEquals(friend.id, top(DBProfileFragment.class).mUserId);
        back();

        // Tags type0, type1 and type2 pick the people, tags and businesses searches used here.
        tap(overlay.findViewWithTag("type1"));
        search.setQuery("#" + tag, true);
        touch(row(text(overlay, "search #" + tag), RecyclerView.class));
        assertEquals(dubyId, top(DBDubyDetailFragment.class).mDuby.id);
        back();

        tap(overlay.findViewWithTag("type2"));
        search.setQuery(shop.name, true);
        text(overlay, shop.name);

        // Clearing the query without submitting and returning to people brings back the list with
        // the Recent section at its end.
        search.setQuery("", false);
        tap(overlay.findViewWithTag("type0"));
        results.scrollToPosition(results.getAdapter().getItemCount() - 1);
        // The row right after the Recent header must be the person opened earlier.
        int recent = results.getChildAdapterPosition(row(text(overlay, "Recent"), RecyclerView.class));
        text(rowAt(results, recent + 1), friend.name);
    }
}
