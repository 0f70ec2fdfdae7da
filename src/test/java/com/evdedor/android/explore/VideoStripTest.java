/*
 * Drives the explore video strip against the backend: a test signs up users, posts dubys, opens
 * the strip at a chosen duby, then acts on its views and polls either the LibVLC player or backend
 * queries until the expected state appears. openStrip keeps the activity controller in mStrip so a
 * test can later pause and resume the same activity. player reads the strip's private player field
 * on each call, so each check sees the current player.
 */
package com.evdedor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.ui.activities.DBShareWithActivity;
import com.evdedor.android.ui.activities.explore.DBExplorerDeepVideosActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

public class VideoStripTest extends ExploreBase {

    ActivityController<DBExplorerDeepVideosActivity> mStrip;

    DBExplorerDeepVideosActivity openStrip(String dubyId) {
        // The intent carries the title, the query name and the starting duby id as extras; the id
        // is the one postDuby returned.
        mStrip = open(DBExplorerDeepVideosActivity.class, new Intent().putExtra("title", "Live Videos")
                .putExtra("query", "exVideoDubys").putExtra("dubyId", dubyId));
        return mStrip.get();
    }

    static String clip() throws Exception {
        // Each call creates a new temp file holding a short fixed byte sequence and returns its
        // path for postDuby to use as the clip.
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        return file.getPath();
    }

    static MediaPlayer player(DBExplorerDeepVideosActivity strip) {
        return field(strip, "videoMediaPlayerVLC");
    }

    /** Video strip: the tapped video plays muted through LibVLC, the volume unmutes it, and favourite, share to a user and vote reach the backend. */
    @Test
    public void stripPlaysFavouritesSharesAndVotes() throws Exception {
        // The order of sign-ups matters: the duby is posted right after the author signs up, and
        // the strip is opened after a third sign-up, so the viewer is neither the friend nor the
        // author.
        User friend = signUp();
        User author = signUp();
        String dubyId = postDuby("clip " + nonce(), clip());
        signUp();
        DBExplorerDeepVideosActivity strip = openStrip(dubyId);
        text(strip.findViewById(R.id.usernameTextView), author.name);
        AppDriver.waitUntil("the video playing", () -> player(strip).isPlaying());
        assertEquals(0, player(strip).getVolume());
        tap(strip.findViewById(R.id.videoVolumeControl));
        assertEquals(100, player(strip).getVolume());

        View favourite = strip.findViewById(R.id.favoriteImageView);
        // Taps favourite only once the icon is at full opacity, which the test takes as the sign
        // that the favourite status has loaded.
        AppDriver.waitUntil("favourite status", () -> favourite.getAlpha() == 1);
        tap(favourite);
        waitFor("the favourite", () -> first(ParseQuery.getQuery("Follow").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("duby", ptr("Duby", dubyId))));

        tap(strip.findViewById(R.id.shareWithImageView));
        DBShareWithActivity share = (DBShareWithActivity) AppDriver.next();
        ((SearchView) share.findViewById(R.id.searchView)).setQuery(friend.name, true);
        // idle runs pending work on every poll so that the search results can bind; the row tagged
        // cell0 is the first match.
        tap(waitFor("the friend", () -> { idle(); return share.findViewById(R.id.recyclerView).findViewWithTag("cell0"); }));
        tap(share.findViewById(R.id.selectedUsersView));
        dialog("Successfully shared.");
        waitFor("the share", () -> first(ParseQuery.getQuery("Share").whereEqualTo("toUser", ptr("_User", friend.id))
                .whereEqualTo("duby", ptr("Duby", dubyId))));

        View votes = strip.findViewById(R.id.votesLinearLayout);
        AppDriver.waitUntil("vote status", () -> votes.getAlpha() == 1);
        tap(strip.findViewById(R.id.passLinearLayout));
        AppDriver.waitUntil("the vote", () -> {
            // The vote is read from the Share row addressed to the current viewer, where tapping
            // pass is expected to store 3.
            ParseObject s = first(ParseQuery.getQuery("Share").whereEqualTo("toUser", ParseUser.getCurrentUser())
                    .whereEqualTo("duby", ptr("Duby", dubyId)));
            return s != null && s.getInt("vote") == 3;
        });
    }

    /** After a duby without video, the next video shows its surface and plays; after the surfaces go with a pause, the resumed strip plays again. */
    @Test
    public void stripPlaysAfterAPhotoDubyAndAfterAPause() throws Exception {
        signUp();
        String video = postDuby("clip " + nonce(), clip());
        // This path names no existing file, which gives the duby without video.
        String photo = postDuby("no clip " + nonce(), "/no/such/clip.mp4");
        signUp();
        DBExplorerDeepVideosActivity strip = openStrip(photo);
        SurfaceView surface = field(strip, "mVideoSurface");
        AppDriver.waitUntil("the duby without video", () -> surface.getVisibility() == View.GONE);
        View square = strip.findViewById(R.id.middleSquareFl);
        // Swipes upward in the middle of the square, from 10 px above its bottom to 250 px higher;
        // on an 800 px square that is y 790 to y 540.
        drag(square, square.getWidth() / 2f, square.getHeight() - 10, square.getHeight() - 260);
        AppDriver.waitUntil("the video playing", () -> player(strip).isPlaying());
        assertEquals(View.VISIBLE, surface.getVisibility());

        mStrip.pause();
        // While the strip is paused, each registered surface callback sees the surface created and
        // then destroyed, so the resume below must restart playback without the old surface.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
            c.surfaceDestroyed(surface.getHolder());
        }
        mStrip.resume();
        idle();
        assertTrue(player(strip).isPlaying());
    }
}
