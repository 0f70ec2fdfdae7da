/*
 * Exercises comments on a duby from three entry points: the detail screen's list, the comments
 * screen pushed from the detail, and the comments screen reached through the explore tab. Data is
 * set up through Home's cloud calls and API before the screens open. Each check polls the backend
 * count of Comment rows and the visible text.
 */
package com.evdedor.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.fragments.explorer.DBExplorerFragment;
import com.evdedor.android.ui.fragments.home.DBCommentsFragment;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBIntroAPI;
import com.parse.ParseUser;

import org.junit.Test;

public class CommentsTest extends HomeTest {

    /**
     * Counts Comment rows whose duby pointer is this duby, whoever sent them.
     */
    private static int comments(String dubyId) {
        return Home.count(Home.where("Comment", "duby", "Duby", dubyId));
    }

    /** Duby detail: pull to refresh shows a new comment, and swiping one's own comment away deletes it. */
    @Test
    public void detailPullRefreshesAndSwipeDeletesOwnComment() throws Exception {
        new Home.User();
        String id = Home.post("pull me", false);
        DBDubyDetailFragment detail = Home.detail(Home.main(), id, "pull me");
        // Added through the cloud call after the detail has loaded, so only the pull to refresh
        // can bring it on screen.
        Home.call("addComment", "dubyId", id, "message", "late comment");
        Home.pull(detail.getView().findViewById(R.id.dubyDetailsPullToRefresh));
        RecyclerView list = detail.getView().findViewById(R.id.recyclerView);
        Home.showsAtEnd(list, "late comment");

        // Row 1 is the comment; the count dropping to zero confirms that the swipe hit it and not
        // row 0, the duby itself.
        Home.swipeLeft(list, 1);
        Home.confirm("Are you sure to delete this comment?");
        AppDriver.waitUntil("the comment deleted", () -> comments(id) == 0);
        AppDriver.waitUntil("the row gone", () -> !Home.text(list).contains("late comment"));
    }

    /** Comments: the list shows, a comment with an @mention is added, and a swipe deletes it. */
    @Test
    public void commentsListAddWithMentionAndSwipeDelete() throws Exception {
        Home.User author = new Home.User();
        String id = Home.post("comment me", false);
        Home.call("addComment", "dubyId", id, "message", "first!");
        // The viewer is a second, new user, who follows the author before the screens open.
        new Home.User();
        Home.call("follow", "toFollowId", author.id, "followingId", author.id);
        DBMainTabActivity main = Home.main();
        Home.showsAtEnd(Home.detail(main, id, "comment me").getView().findViewById(R.id.recyclerView), "first!");
        Home.tap(main.getCurFragment().getView(), "Comment");
        DBCommentsFragment comments = Home.top(main, DBCommentsFragment.class);
        Home.shows(comments.getView(), "first!");

        Home.shows(comments.getView().findViewById(R.id.userSearchView), author.name);
        Home.tap(comments.getView().findViewById(R.id.userSearchView), author.name);
        EditText edit = comments.getView().findViewById(R.id.commentEditText);
        edit.append("nice");
        // Tapping the author in the search inserts the mention with a trailing space, so the
        // appended text reads "@name nice".
        assertEquals("@" + author.name + " nice", edit.getText().toString());
        comments.getView().findViewById(R.id.sendCommentImageView).performClick();
        AppDriver.waitUntil("the comment stored", () -> Home.count(Home.where("Comment", "duby", "Duby", id)
                .whereEqualTo("sender", ParseUser.getCurrentUser())) == 1);
        Home.shows(comments.getView(), "@" + author.name + " nice");

        // Position 2 must hold the viewer's comment: one comment remains afterwards, and the
        // detail no longer shows "nice".
        Home.swipeLeft(comments.getView().findViewById(R.id.recyclerView), 2);
        Home.confirm("Are you sure to delete this comment?");
        AppDriver.waitUntil("the comment deleted", () -> comments(id) == 1);
        // Back returns to the detail, which must have dropped the deleted comment too.
        main.onBackPressed();
        assertFalse(Home.text(Home.top(main, DBDubyDetailFragment.class).getView()).contains("nice"));
    }

    /** Comments: opened from the explore tab, where no detail screen listens, a comment is added. */
    @Test
    public void commentsFromTheExploreTabAddAComment() throws Exception {
        new Home.User();
        String id = Home.post("explore comments", false);
        AppDriver.Done config = new AppDriver.Done();
        // The config load is awaited before the duby is fetched and the tabs open.
        DBIntroAPI.loadConfig(config);
        config.await("the config");
        // A one-element array lets the anonymous callback hand back its result; the test polls it
        // until it is non-null.
        DBDuby[] duby = new DBDuby[1];
        DBDubyAPI.getDuby(id, new APICallback<DBDuby>() {
            @Override
            public void onCompleted(DBDuby result, String error) {
                duby[0] = result;
            }
        });
        AppDriver.waitUntil("the duby", () -> duby[0] != null);
        DBMainTabActivity main = Home.main();
        // Set on the static field before switching to tab 1, so that selecting the explore tab
        // brings up the comments for this duby.
        DBExplorerFragment.mDubyCommentsToShow = duby[0];
        main.mTabBar.selectTabAt(1);
        DBCommentsFragment comments = Home.top(main, DBCommentsFragment.class);
        ((EditText) comments.getView().findViewById(R.id.commentEditText)).setText("from explore");
        comments.getView().findViewById(R.id.sendCommentImageView).performClick();
        AppDriver.waitUntil("the comment stored", () -> comments(id) == 1);
        Home.shows(comments.getView().findViewById(R.id.recyclerView), "from explore");
    }
}
