/*
 * Exercises the older post detail screen, its comment list, the full comments screen, the hashtag
 * grid and the More and Share actions, each test creating its users and posts through Home before
 * opening the main tab activity. The checks rely on each new Home.User becoming the current user,
 * which is why the asserted sender or profile matches the user made most recently. UI steps are
 * followed by polls on the screen and by Comment, Follow, Report and Duby row counts on the
 * server.
 */
package com.evdedor.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.fragments.home.CommentsFragment;
import com.evdedor.android.ui.fragments.home.DubyDetailFragment2;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.home.HashTagFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

public class OldDetailTest extends HomeTest {

    /** Old duby detail: a preview of the comments, a new comment whose photo opens its writer, and see-all listing them all. */
    @Test
    public void previewNewCommentAndSeeAll() throws Exception {
        // This user writes the post and its six comments, through the addComment cloud call; the
        // viewer made next is the one who opens the detail.
        new Home.User();
        String id = Home.post("old detail", false);
        for (int i = 1; i <= 6; i++)
            Home.call("addComment", "dubyId", id, "message", "comment " + i);
        Home.User viewer = new Home.User();
        DBMainTabActivity main = Home.main();
        DubyDetailFragment2 detail = Home.oldDetail(main, id);
        ListView list = detail.getView().findViewById(R.id.comments_listview);
        // The preview holds comment 5 but not comment 6, so it lists only part of the six
        // comments.
        Home.shows(list, "comment 5");
        assertFalse(Home.text(list).contains("comment 6"));

        ((EditText) detail.getView().findViewById(R.id.my_comment)).setText("my words");
        Home.tap(detail.getView(), "Post");
        Home.shows(list, "my words");
        // Exactly one Comment row for this post has the current user as sender, so Post stored the
        // comment once.
        assertEquals(1, Home.count(Home.where("Comment", "duby", "Duby", id).whereEqualTo("sender", ParseUser.getCurrentUser())));
        // The newest comment is the last row; its photo sits on the left or on the right, and only
        // the one with a click listener is tapped.
        View row = list.getChildAt(list.getChildCount() - 1);
        for (int photo : new int[]{R.id.sender_photo_left, R.id.sender_photo_right})
            if (row.findViewById(photo).hasOnClickListeners())
                row.findViewById(photo).performClick();
        assertEquals(viewer.id, Home.top(main, DBProfileFragment.class).mUserId);

        main.onBackPressed();
        // Back on the detail screen after closing the profile, "See all comments" opens the full
        // list, which is expected to end with comment 6 and to hold the new comment too.
        Home.tap(Home.top(main, DubyDetailFragment2.class).getView(), "See all comments");
        CommentsFragment all = Home.top(main, CommentsFragment.class);
        Home.showsAtEnd(all.getView().findViewById(R.id.comments_lv), "comment 6");
        assertTrue(Home.text(all.getView()).contains("my words"));
    }

    /** Old duby detail: a long press copies a comment, and deletes one's own. */
    @Test
    public void longPressCopiesAndDeletesAComment() throws Exception {
        // The second user, not the post's author, writes the comment, so the long press acts on
        // the current user's own comment on someone else's post.
        new Home.User();
        String id = Home.post("long press", false);
        new Home.User();
        Home.call("addComment", "dubyId", id, "message", "mine to go");
        DBMainTabActivity main = Home.main();
        ListView list = Home.oldDetail(main, id).getView().findViewById(R.id.comments_listview);
        Home.shows(list, "mine to go");

        Home.longPress(list, "mine to go");
        Home.tapDialog("Copy comment");
        Home.toast("Comment copied");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must carry the comment text exactly.
        assertEquals("mine to go", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Home.longPress(list, "mine to go");
        Home.tapDialog("Delete");
        Home.toast("Comment deleted");
        // This was the post's only comment, so a count of zero confirms the server deletion.
        assertEquals(0, Home.count(Home.where("Comment", "duby", "Duby", id)));
        assertFalse(Home.text(list).contains("mine to go"));
    }

    /** Hashtag: a #tag in a description opens its grid; a tapped duby's old detail favourites it and passes on to the next. */
    @Test
    public void hashtagGridThenFavouriteAndPassToTheNext() throws Exception {
        // The "t" prefix and the time in base 36 make a tag unused by other posts, so the hashtag
        // grid holds only the two posts made here.
        String tag = "t" + Long.toString(System.nanoTime(), 36);
        Home.User author = new Home.User();
        String first = Home.post("first #" + tag, false);
        String second = Home.post("second #" + tag, false);
        new Home.User();
        DBMainTabActivity main = Home.main();
        // Opens the newer detail screen for the first post; its description text carries a
        // clickable span for the tag.
        TextView description = Home.detail(main, first, "first #" + tag).getView().findViewById(R.id.descriptionTextView);
        Spanned text = (Spanned) description.getText();
        // Clicks the first clickable span in the description, which for this text is the tag.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        HashTagFragment hashTag = Home.top(main, HashTagFragment.class);
        assertTrue(Home.text(hashTag.getView()).contains("#" + tag));
        GridView grid = hashTag.getView().findViewById(R.id.duby_gridview);
        // Waits for both posts in the adapter and for laid-out cells, since the tap below needs a
        // child view.
        AppDriver.waitUntil("the grid", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() > 0);
        assertTrue(Home.text(grid).contains("@" + author.name));
        // The first cell opens the second post, so the grid is expected to list the newer post
        // first.
        grid.getChildAt(0).findViewById(R.id.duby_image).performClick();
        DubyDetailFragment2 detail = Home.top(main, DubyDetailFragment2.class);
        Home.shows(detail.getView(), "second #" + tag);

        Home.tap(detail.getView(), "Favorite");
        Home.toast("Added to favorites");
        Home.shows(detail.getView(), "Unfavorite");
        // Favourite is stored as one Follow row joining this post and the current user.
        assertEquals(1, Home.count(Home.where("Follow", "duby", "Duby", second).whereEqualTo("user", ParseUser.getCurrentUser())));

        // The vote buttons appear only after the detail has loaded, so the pass waits for them.
        AppDriver.waitUntil("the vote buttons", () -> detail.getView().findViewById(R.id.putout_but).getVisibility() == View.VISIBLE);
        detail.getView().findViewById(R.id.pass_but).performClick();
        // Passing replaces the detail with another detail fragment instance, which should show the
        // other tagged post.
        AppDriver.waitUntil("the next duby", () -> main.getCurFragment() != detail && main.getCurFragment() instanceof DubyDetailFragment2);
        Home.shows(main.getCurFragment().getView(), "first #" + tag);
        AppDriver.waitUntil("the pass stored", () -> Home.voteStatus(second) == 3);
    }

    /** Old duby detail: share sends the photo out, More reports another's duby, and deletes one's own. */
    @Test
    public void shareReportAndDelete() throws Exception {
        Home.User author = new Home.User();
        String id = Home.post("share report", false);
        new Home.User();
        DBMainTabActivity main = Home.main();
        DubyDetailFragment2 detail = Home.oldDetail(main, id);
        ImageView photo = detail.getView().findViewById(R.id.duby_photo);
        // Share is tapped only once the photo has loaded, since it is sent out as an image.
        AppDriver.waitUntil("the photo", () -> photo.getDrawable() != null);
        Home.tap(detail.getView(), "Share");
        Home.chooser("image/*");

        Home.tap(detail.getView(), "More");
        Home.tapDialog("Report duby");
        Home.toast("Duby has been reported.");
        assertEquals(1, Home.count(Home.where("Report", "duby", "Duby", id)));

        // Logs in as the author and opens a new main activity, because More offers delete only on
        // one's own post.
        Home.logIn(author);
        DBMainTabActivity own = Home.main();
        Home.tap(Home.oldDetail(own, id).getView(), "More");
        Home.tapDialog("Delete duby");
        // Deleting the post is expected to return to the landing tab and remove its Duby row.
        Home.top(own, FFragmentTabLanding.class);
        assertEquals(0, Home.count(ParseQuery.getQuery("Duby").whereEqualTo("objectId", id)));
    }
}
