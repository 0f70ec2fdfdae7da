/*
 * Covers stories: posting one from the stories list, a follower opening, timing out and replying
 * to it, and a live menu sent and then deleted by its owner. Sending goes through the send screen,
 * whose caption flow ends with a confirm dialog; results are checked in the PrivateMessage and
 * Notification tables. The live-menu test loads the send and story screens by setting their static
 * fields before starting them directly.
 */
package com.evdedor.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.story.DBSendStoryActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StoriesTest extends HomeTest {

    /**
     * Selects the tab at index 2, then taps followingView inside the notifications fragment to
     * bring up the stories list; the returned view is the whole notifications screen, used as the
     * tap and text root.
     */
    private static View stories(DBMainTabActivity main) {
        main.mTabBar.selectTabAt(2);
        View notifications = Home.top(main, DBNotificationsFragment.class).getView();
        notifications.findViewById(R.id.followingView).performClick();
        return notifications;
    }

    /**
     * Opens the caption field before typing into it, sends, accepts the success dialog, then waits
     * until the send screen finishes.
     */
    private static void send(DBSendStoryActivity sender, String caption) {
        sender.findViewById(R.id.send_story_addCaptionIv).performClick();
        ((EditText) sender.findViewById(R.id.send_story_captionEt)).setText(caption);
        sender.findViewById(R.id.send_story_sendIv).performClick();
        Home.confirm("Successfully sent");
        AppDriver.waitUntil("the send screen to close", sender::isFinishing);
    }

    /**
     * Newest PrivateMessage sent by the current user, ordered by createdAt descending.
     */
    private static ParseObject lastSent() throws Exception {
        return ParseQuery.getQuery("PrivateMessage").whereEqualTo("fromUser", ParseUser.getCurrentUser()).orderByDescending("createdAt").getFirst();
    }

    /** Stories: a story sent from the stories tab is opened by a follower from its row, marked seen, times out, and is replied to. */
    @Test
    public void storyIsSentSeenTimedOutAndRepliedTo() throws Exception {
        Home.User author = new Home.User(), follower = new Home.User();
        // Sets up the follow between the two users through the follow cloud call before the author
        // posts, so the story reaches the follower's list.
        Home.call("follow", "toFollowId", author.id, "followingId", author.id);
        Home.logIn(author);
        DBMainTabActivity main = Home.main();
        Home.tap(stories(main), "New Story");
        Home.takePhoto(main);
        send(Home.next(DBSendStoryActivity.class), "hello story");
        // The sent message must carry the story flag, which marks it as a story rather than a
        // private message.
        assertTrue(lastSent().getBoolean("story"));

        Home.logIn(follower);
        View list = stories(Home.main());
        Home.shows(list, author.name);
        Home.tap(list, author.name);
        DBStoryActivity story = Home.next(DBStoryActivity.class);
        Home.shows(story.getWindow().getDecorView(), "hello story");
        // Opening the story is expected to mark exactly one story Notification of the follower as
        // seen.
        assertEquals(1, Home.count(ParseQuery.getQuery("Notification").whereEqualTo("toUser", ParseUser.getCurrentUser())
                .whereEqualTo("story", true).whereEqualTo("seen", true)));
        // The story screen closes itself once its display time runs out.
        AppDriver.waitUntil("the story's time to run out", story::isFinishing);

        // The same row still opens the story after it has been seen and has timed out.
        Home.tap(list, author.name);
        DBStoryActivity again = Home.next(DBStoryActivity.class);
        Home.shows(again.getWindow().getDecorView(), "hello story");
        Home.tap(again.getWindow().getDecorView(), "Reply");
        Home.takePhoto(again);
        send(Home.next(DBSendStoryActivity.class), "nice one");
        ParseObject reply = lastSent();
        assertEquals("nice one", reply.getString("caption"));
        // The reply is a new message addressed back to the story's author, with its own caption.
        assertEquals(author.id, reply.getParseUser("toUser").getObjectId());
    }

    /** Stories: a live menu is sent from the send screen, and its owner deletes it from its story screen. */
    @Test
    public void liveMenuIsSentAndDeletedByItsOwner() throws Exception {
        Home.User owner = new Home.User();
        DBMainTabActivity main = Home.main();
        // The send screen is fed through its static fields: a 40 by 30 bitmap, empty target and
        // notification ids, and the live-menu flag set.
        DBSendStoryActivity.mBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        DBSendStoryActivity.toUserId = "";
        DBSendStoryActivity.mIsLiveMenu = true;
        DBSendStoryActivity.mNotifId = "";
        send((DBSendStoryActivity) AppDriver.start(new Intent(main, DBSendStoryActivity.class)), "today's menu");

        List<DBStory> menus = new ArrayList<>();
        // The callback collects the owner's live menus, and the test waits until exactly one has
        // arrived.
        DBBizAPI.getLiveMenus(owner.id, 0, 20, new APICallback<DBStory>() {
            @Override
            public void onCompleted(List<DBStory> result, String error) {
                menus.addAll(result);
            }
        });
        AppDriver.waitUntil("the live menus", () -> menus.size() == 1);
        // The story screen reads its list, index and tab activity from static fields, so they are
        // set before it starts; null notifications and stats leave only the menu to show.
        DBStoryActivity.mIndex = 0;
        DBStoryActivity.mStories = menus;
        DBStoryActivity.mNotifications = null;
        DBStoryActivity.mLiveStats = null;
        DBStoryActivity.mTabActivity = main;
        Activity story = AppDriver.start(new Intent(main, DBStoryActivity.class));
        Home.shows(story.getWindow().getDecorView(), "today's menu");
        story.findViewById(R.id.story_trashIv).performClick();
        Home.confirm("Are you sure you want to delete this live menu?");
        AppDriver.waitUntil("the story to close", story::isFinishing);
        // No PrivateMessage from the owner remains, so the trash action deleted the menu on the
        // server.
        assertEquals(0, Home.count(ParseQuery.getQuery("PrivateMessage").whereEqualTo("fromUser", ParseUser.getCurrentUser())));
    }
}
