/*
 * Drives the landing feed end to end against the back end: each test sets up users and shared
 * posts through the Home helpers, opens the main tab activity as the viewer and waits on the
 * landing fragment's view for expected text. The author and viewer fields carry the two users
 * between the shared helper and the test that called it. The tests cover the feed's first load,
 * its one-time tip, the empty state and refresh, a failed load and its retry, video playback on
 * the top card, and votes cast by button, by swipe and on a deleted post.
 */
package com.evdedor.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.others.MyVideoView;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.landing.DBLandingTipActivity;
import com.evdedor.android.ui.fragments.home.DBPassersFragment;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.google.android.gms.analytics.Tracker;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LandingTest extends HomeTest {

    /**
     * Null at the start of each test, because JUnit makes a new instance per test method; shared
     * fills them on its first call and reuses them on later calls in the same test.
     */
    private Home.User author, viewer;

    /**
     * Posts as the author, shares the post with the viewer and ends logged in as the viewer, so
     * the next screen opened sees the share; returns the new post's id. A second call in one test
     * adds a second post from the same pair of users.
     */
    private String shared(String text, boolean video) throws Exception {
        if (author == null) {
            author = new Home.User();
            viewer = new Home.User();
        }
        Home.logIn(author);
        String id = Home.post(text, video);
        Home.share(id, viewer);
        Home.logIn(viewer);
        return id;
    }

    /**
     * Returns the landing fragment on top of the main activity once its view shows the given text,
     * so callers start from a loaded feed.
     */
    private static FFragmentTabLanding landing(DBMainTabActivity main, String shown) {
        FFragmentTabLanding landing = Home.top(main, FFragmentTabLanding.class);
        Home.shows(landing.getView(), shown);
        return landing;
    }

    /** Landing feed: the shared duby is the top card, the one-time tip shows its image, and its author and passers buttons open. */
    @Test
    public void feedShowsSharedDubyTheTipAndItsButtons() throws Exception {
        String id = shared("hello feed", false);
        DBMainTabActivity main = Home.main();
        FFragmentTabLanding landing = landing(main, "@" + author.name);
        assertTrue(Home.text(landing.getView()).contains("hello feed"));
        // The tip screen is expected to open by itself on the first landing load, pointing at the
        // shared post's image.
        Activity tip = Home.next(DBLandingTipActivity.class);
        assertTrue(DBLandingTipActivity.mImageUrl.endsWith("duby_image.jpg"));
        Home.tap(tip.getWindow().getDecorView(), "Got it");
        assertTrue(tip.isFinishing());
        // objectId picks the one viewer row, so a count of 1 means the server has stored
        // flag_putout as true for the viewer after "Got it".
        AppDriver.waitUntil("the tip marked shown", () -> Home.count(ParseQuery.getQuery(ParseUser.class)
                .whereEqualTo("objectId", viewer.id).whereEqualTo("flag_putout", true)) == 1);

        Home.tap(landing.getView(), "@" + author.name);
        assertEquals(author.id, Home.top(main, DBProfileFragment.class).mUserId);
        // Goes back from the author's profile so the landing fragment is on top again for the
        // Passers tap.
        main.onBackPressed();
        Home.tap(Home.top(main, FFragmentTabLanding.class).getView(), "Passers");
        assertEquals(id, Home.top(main, DBPassersFragment.class).mDubyId);
    }

    /** Landing feed: an empty feed shows its empty state, and tap-to-refresh loads a new share. */
    @Test
    public void emptyFeedShowsEmptyStateThenRefreshLoads() throws Exception {
        // The viewer is made before the author posts, and the post is not shared yet, so the
        // viewer's first landing load finds nothing and shows "Tap to refresh".
        viewer = new Home.User();
        Home.clearFeed();
        author = new Home.User();
        String id = Home.post("after refresh", false);
        Home.logIn(viewer);
        FFragmentTabLanding landing = landing(Home.main(), "Tap to refresh");

        // The share is made only after the empty feed has loaded, so the card can reach the screen
        // only through the refresh tap.
        Home.logIn(author);
        Home.share(id, viewer);
        Home.logIn(viewer);
        Home.tap(landing.getView(), "Tap to refresh");
        Home.shows(landing.getView(), "after refresh");
        // The empty-state view is expected to be hidden as INVISIBLE, not GONE, once a card has
        // loaded.
        assertEquals(View.INVISIBLE, landing.getView().findViewById(R.id.no_shared_duby).getVisibility());
    }

    /** Landing feed: a failed load (the session ended) alerts and is retried, so the feed shows once the user logs in again. */
    @Test
    public void failedLoadAlertsAndIsRetried() throws Exception {
        shared("after a failure", false);
        // Deleting every session on the server leaves the viewer's stored session invalid, so the
        // landing load that follows fails and raises the session alert.
        ParseObject.deleteAll(ParseQuery.getQuery(ParseSession.class).find());
        FFragmentTabLanding landing = Home.top(Home.main(), FFragmentTabLanding.class);
        Home.alerts("Your Duby session is invalid and you will need to login again.");
        // The same landing fragment is then expected to show the card, so the load has to run
        // again once a valid session exists.
        Home.logIn(viewer);
        Home.shows(landing.getView(), "after a failure");
    }

    /** Landing feed: the top card's video plays muted in a loop, and its volume button unmutes it. */
    @Test
    public void topVideoCardPlaysMutedInALoop() throws Exception {
        shared("video card", true);
        SwipeFlingAdapterView cards = landing(Home.main(), "video card").getView().findViewById(R.id.duby_card_view);
        // The test treats the last child of the card stack as the top card.
        View card = cards.getChildAt(cards.getChildCount() - 1);
        MyVideoView video = card.findViewById(R.id.duby_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("video.mp4"));

        // A separate player is built because the shadowed video view starts none; it is registered
        // with a 1000 ms duration and no preparation delay, then handed to the view's own prepared
        // listener to run its playback setup.
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.setDataSource("clip");
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        ShadowMediaPlayer shadow = Shadow.extract(player);
        // The prepared listener must both start playback and turn on looping.
        assertTrue(player.isPlaying() && player.isLooping());
        // Left volume 0 is the muted start; after the volume button it reads 1.
        assertEquals(0f, shadow.getLeftVolume(), 0);
        card.findViewById(R.id.videoVolumeControl).performClick();
        assertEquals(1f, shadow.getLeftVolume(), 0);
    }

    /** Vote from the feed: the pass button (taps are taken 600 ms apart) passes the top card, a left swipe puts out the next. */
    @Test
    public void passButtonAndLeftSwipeVoteAndRemoveCards() throws Exception {
        String first = shared("first card", false);
        // The second post is the newer one, and the test waits for it on top.
        String second = shared("second card", false);
        FFragmentTabLanding landing = landing(Home.main(), "second card");
        // Sleeps 700 ms, which is past the 600 ms gap the pass button enforces between taps, so
        // the tap below counts.
        Thread.sleep(700);
        landing.getView().findViewById(R.id.pass_but).performClick();
        Home.shows(landing.getView(), "first card");
        // 3 is the status the test waits for once the pass on the top card is stored.
        AppDriver.waitUntil("the pass stored", () -> Home.voteStatus(second) == 3);
        Tracker tracker = Home.field(DBGATracker.class, "mTracker");
        AppDriver.waitUntil("the pass tracked", () -> tracker.getSentHits().toString().contains("Passed on Landing"));

        ((SwipeFlingAdapterView) landing.getView().findViewById(R.id.duby_card_view)).getTopCardListener().selectLeft();
        // The left swipe is expected to store status 2 for the first post and remove its card from
        // the view.
        AppDriver.waitUntil("the put-out stored", () -> Home.voteStatus(first) == 2);
        assertFalse(Home.text(landing.getView()).contains("first card"));
    }

    /** Vote from the feed: a pass on a duby that its author has deleted meanwhile fails, and the feed says so. */
    @Test
    public void voteOnADeletedDubyShowsTheError() throws Exception {
        String id = shared("deleted meanwhile", false);
        FFragmentTabLanding landing = landing(Home.main(), "deleted meanwhile");
        // The author deletes the post after the viewer's feed has loaded, so the card is still on
        // screen when the pass is made.
        Home.logIn(author);
        Home.call("deleteDuby", "dubyId", id);
        Home.logIn(viewer);
        Thread.sleep(700);
        landing.getView().findViewById(R.id.pass_but).performClick();
        // The failed vote is expected to show the general connection error toast, not a message
        // specific to the deletion.
        Home.toast(landing.getString(R.string.internet_connection_error));
    }
}
