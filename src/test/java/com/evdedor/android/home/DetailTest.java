/*
 * Exercises the duby detail screen end to end. Each test creates users and a duby through Home,
 * opens the detail from the feed card or by id, and acts on its buttons and action sheet. It then
 * polls cloud functions or queries until the change is stored. The user created or logged in last
 * is the one acting on screen, so the order of user creation and logIn calls decides whose view is
 * tested.
 */
package com.evdedor.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.DBShareWithActivity;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.ui.fragments.home.DBPassersFragment;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.parse.ParseQuery;

import org.junit.Test;
import org.videolan.libvlc.MediaPlayer;

public class DetailTest extends HomeTest {

    /** Duby detail: opened from the feed card, it shows the duby, favourites it, and passes it back to the feed. */
    @Test
    public void detailFromFeedFavouritesAndPasses() throws Exception {
        Home.User author = new Home.User(), viewer = new Home.User();
        // Creating the viewer made it current, so the author logs back in to post and share, and
        // then the viewer logs in to see the duby in the feed.
        Home.logIn(author);
        String id = Home.post("detail card", false);
        Home.share(id, viewer);
        Home.logIn(viewer);
        DBMainTabActivity main = Home.main();
        FFragmentTabLanding landing = Home.top(main, FFragmentTabLanding.class);
        Home.shows(landing.getView(), "detail card");
        // The card's comment count label opens the detail; it reads "0 Comment" because the duby
        // has no comments yet.
        Home.tap(landing.getView(), "0 Comment");
        DBDubyDetailFragment detail = Home.top(main, DBDubyDetailFragment.class);
        Home.shows(detail.getView(), "(0) Recent Comments");
        assertTrue(Home.text(detail.getView()).contains("detail card"));

        View favourite = detail.getView().findViewById(R.id.favoriteImageView);
        // Waits until the button is enabled, which the test takes as the sign that the favourite
        // state has loaded.
        AppDriver.waitUntil("the favourite state", favourite::isEnabled);
        favourite.performClick();
        AppDriver.waitUntil("the favourite stored", () -> Home.<Boolean>call("isFavDuby", "dubyId", id));

        detail.getView().findViewById(R.id.passLinearLayout).performClick();
        Home.top(main, FFragmentTabLanding.class);
        // After the pass, the screen returns to the feed; the stored vote status is expected to be
        // 3, and the card must be gone from the landing list.
        AppDriver.waitUntil("the pass stored", () -> Home.voteStatus(id) == 3);
        assertFalse(Home.text(landing.getView()).contains("detail card"));
    }

    /** Duby detail: a video duby plays muted and its volume button unmutes it; the author deletes it through the action sheet, and the video stops with the screen. */
    @Test
    public void ownVideoDubyPlaysMutedAndIsDeleted() throws Exception {
        new Home.User();
        String id = Home.post("video detail", true);
        DBMainTabActivity main = Home.main();
        DBDubyDetailFragment detail = Home.detail(main, id, "video detail");
        RecyclerView list = detail.getView().findViewById(R.id.recyclerView);
        // The player is a private field of the view holder at position 0, the row showing the
        // duby.
        MediaPlayer player = Home.field(list.findViewHolderForAdapterPosition(0), "videoMediaPlayerVLC");
        AppDriver.waitUntil("the video playing", player::isPlaying);
        assertEquals(0, player.getVolume());
        AppDriver.waitUntil("the still hidden", () -> detail.getView().findViewById(R.id.dubyImageView).getVisibility() == View.GONE);
        detail.getView().findViewById(R.id.videoVolumeControl).performClick();
        assertEquals(100, player.getVolume());

        Home.tap(detail.getView(), "More");
        Home.tapDialog("Delete");
        Home.confirm("Duby has been deleted");
        Home.top(main, FFragmentTabLanding.class);
        assertEquals(0, Home.count(ParseQuery.getQuery("Duby").whereEqualTo("objectId", id)));
        // Polls the player captured before the deletion, which must stop once the detail screen is
        // gone.
        AppDriver.waitUntil("the video stopped with its screen", () -> !player.isPlaying());
    }

    /** Duby detail: another's duby is reported and shared outside and to users; its passers are listed and one is followed. */
    @Test
    public void othersDubyIsReportedSharedAndItsPassersFollowed() throws Exception {
        new Home.User();
        String id = Home.post("to report", false);
        Home.User passer = new Home.User();
        // The passer votes as the user just created; a third user then views the duby, so it
        // belongs to someone else and More offers Report.
        Home.call("voteDuby", "dubyId", id, "pass", true);
        new Home.User();
        DBMainTabActivity main = Home.main();
        DBDubyDetailFragment detail = Home.detail(main, id, "to report");
        Home.tap(detail.getView(), "More");
        Home.tapDialog("Report");
        Home.toast("Duby has been reported.");
        assertEquals(1, Home.count(Home.where("Report", "duby", "Duby", id)));

        Home.tap(detail.getView(), "More");
        Home.tapDialog("Share");
        Home.chooser("image/*");

        Home.tap(detail.getView(), "Share");
        // The on-screen Share instead starts the in-app share screen, with this duby's id as an
        // extra.
        assertEquals(id, Home.next(DBShareWithActivity.class).getIntent().getStringExtra("dubyId"));

        detail.getView().findViewById(R.id.sharesCountTextView).performClick();
        RecyclerView passers = Home.top(main, DBPassersFragment.class).getView().findViewById(R.id.recyclerView);
        Home.shows(passers, passer.name);
        // Exactly one passer is listed: the user who voted pass.
        assertEquals(1, passers.getAdapter().getItemCount());
        passers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_user_followIv).performClick();
        AppDriver.waitUntil("the follow stored", () -> Home.<Boolean>call("amFollowing", "followingId", passer.id));
    }
}
