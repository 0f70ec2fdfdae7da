/*
 * Tests of the Notifications tab (tab 2): its You list, the Following list, reload by pull and by
 * push, and where each row leads. Another user seeds the data through cloud functions and
 * sendStory, and the main user then logs back in with logIn so the app runs with their session.
 * Rows are read through rowAt and rowWith, which scroll the RecyclerView so rows off screen are
 * bound before they are read.
 */
package com.evdedor.android.explore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.AppDriver;
import com.evdedor.android.R;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.fragments.biz.DBBizNewTipsFragment;
import com.evdedor.android.ui.fragments.home.DBPassersFragment;
import com.evdedor.android.ui.fragments.home.DubyDetailFragment2;
import com.evdedor.android.ui.fragments.notifications.DBFollowedYouFragment;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.onesignal.OneSignal;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends ExploreBase {

    /**
     * The friend becomes the current user, sends five stories m0 to m4 to me, then follows me and
     * leaves a tip, all as the friend; m4 is sent last.
     */
    static User friendOf(User me) {
        User friend = signUp();
        for (int i = 0; i < 5; i++)
            sendStory(me.id, "m" + i);
        cloud(friend, "follow", "{\"toFollowId\":\"" + me.id + "\"}");
        cloud(friend, "addTip", "{\"userId\":\"" + me.id + "\",\"tip\":\"great\"}");
        return friend;
    }

    /**
     * Reads the message text of the first count rows, scrolling each one into view.
     */
    static List<String> messages(RecyclerView list, int count) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++)
            texts.add(textOf(rowAt(list, i), R.id.you_messageTv));
        return texts;
    }

    /**
     * Drags 1000 px down from near the top, then calls View's hidden onAnimationEnd on each child
     * with an animation, so running animations finish at once instead of depending on timers in
     * the test.
     */
    static void pullDown(View v) throws ReflectiveOperationException {
        drag(v, v.getWidth() / 2f, 10, 1010);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (((ViewGroup) v).getChildAt(i).getAnimation() != null)
                end.invoke(((ViewGroup) v).getChildAt(i));
        idle();
    }

    /** Notifications: getFollowers2 and getMessagesNew fill You (follow row, tips row, 3 messages, "show more" adds the rest in order) and Stories; pull and push reload. */
    @Test
    public void listsLoadShowMoreAndRefresh() throws Exception {
        User me = signUp();
        String dubyId = postDuby("mine " + nonce(), "");
        User friend = friendOf(me);
        logIn(me);
        openTab(2);
        View page = top(DBNotificationsFragment.class).mView;
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Five rows: follow requests, new tips and the three newest messages.
        AppDriver.waitUntil("the You list", () -> list.getAdapter().getItemCount() == 5);
        assertEquals(List.of("Follow Requests", "New Tips", "m4", "m3", "m2"), messages(list, 5));
        tap(rowAt(list, 4).findViewById(R.id.you_dubyIv));
        // The show-more control in row 4 appends m1 and m0 after the rows already shown, keeping
        // newest first.
        assertEquals(List.of("Follow Requests", "New Tips", "m4", "m3", "m2", "m1", "m0"), messages(list, 7));

        tap(page.findViewById(R.id.followingView));
        text(list, friend.name);
        tap(page.findViewById(R.id.youView));
        text(list, "m4");

        cloud(friend, "addComment", "{\"dubyId\":\"" + dubyId + "\",\"message\":\"nice\"}");
        // The comment is added after the list loaded, so it can show only through the pull reload.
        pullDown(page.findViewById(R.id.notification_refreshlayout));
        text(list, "commented: nice");

        cloud(friend, "addComment", "{\"dubyId\":\"" + dubyId + "\",\"message\":\"again\"}");
        // A received push of type comment must reload the list without a pull.
        OneSignal.deliverReceived(new JSONObject("{\"type\":\"comment\"}"));
        text(list, "commented: again");
    }

    /**
     * Scans every adapter position, scrolling each into view, and polls until some row contains
     * text.
     */
    static View rowWith(RecyclerView list, String text) {
        return waitFor("a row showing " + text, () -> {
            for (int p = 0; p < list.getAdapter().getItemCount(); p++)
                if (find(rowAt(list, p), text) != null)
                    return rowAt(list, p);
            return null; });
    }

    /**
     * Notifications of one type addressed to the given user.
     */
    static ParseQuery<ParseObject> notifications(User to, String type) {
        return ParseQuery.getQuery("Notification").whereEqualTo("toUser", ptr("_User", to.id)).whereEqualTo("type", type);
    }

    /** A You row opens what its type names (duby detail, profile, passers, followed-you, new tips, story, reply) and marks it seen. */
    @Test
    public void rowsOpenWhatTheirTypeNames() throws Exception {
        User me = signUp();
        String dubyId = postDuby("mine " + nonce(), "");
        // The friend is signed up after the duby is posted, so the duby stays mine while the
        // friend sends "hello" to me.
        User friend = signUp();
        sendStory(me.id, "hello");
        logIn(me);
        // Logged in as me again, the story goes from me to the friend; the friend marks its
        // notification seen through seenPM, which gives me a "saw your message" row.
        sendStory(friend.id, "to friend");
        cloud(friend, "seenPM", "{\"notificationId\":\"" + notifications(friend, "message").getFirst().getObjectId() + "\"}");
        cloud(friend, "follow", "{\"toFollowId\":\"" + me.id + "\"}");
        cloud(friend, "addComment", "{\"dubyId\":\"" + dubyId + "\",\"message\":\"nice\"}");
        cloud(friend, "voteDuby", "{\"dubyId\":\"" + dubyId + "\",\"pass\":true}");
        cloud(friend, "addTip", "{\"userId\":\"" + me.id + "\",\"tip\":\"great\"}");
        openTab(2);
        RecyclerView list = top(DBNotificationsFragment.class).mView.findViewById(R.id.recyclerView);

        tap(rowWith(list, "commented: nice"));
        assertEquals(dubyId, top(DubyDetailFragment2.class).duby.getId());
        // Opening the row must mark the comment notification seen on the server.
        AppDriver.waitUntil("the comment seen", () -> first(notifications(me, "comment")).getBoolean("seen"));
        back();
        // The avatar of the passed row opens the friend's profile, while the rest of the row opens
        // the passers list.
        tap(rowWith(list, "passed your duby").findViewById(R.id.you_avatarIv));
        assertEquals(friend.id, top(DBProfileFragment.class).mUserId);
        back();
        tap(rowWith(list, "passed your duby"));
        assertEquals(dubyId, top(DBPassersFragment.class).mDubyId);
        back();
        tap(rowWith(list, "Follow Requests"));
        text(top(DBFollowedYouFragment.class).mView, friend.name);
        back();
        tap(rowWith(list, "New Tips"));
        text(top(DBBizNewTipsFragment.class).mView, "great");
        back();

        tap(rowWith(list, "hello"));
        Activity story = AppDriver.next();
        assertEquals(DBStoryActivity.class, story.getClass());
        text(story.getWindow().getDecorView(), "hello");
        // Opening the story must mark the message notification seen on the server.
        AppDriver.waitUntil("the message seen", () -> first(notifications(me, "message")).getBoolean("seen"));

        tap(rowWith(list, "saw your message"));
        takePhoto(main);
        Activity reply = AppDriver.next();
        tap(reply.findViewById(R.id.send_story_sendIv));
        dialog("Successfully sent");
        // Two messages from me to the friend: the story sent before the tab opened and this reply.
        assertEquals(2, ParseQuery.getQuery("PrivateMessage").whereEqualTo("fromUser", ParseUser.getCurrentUser())
                .whereEqualTo("toUser", ptr("_User", friend.id)).count());
    }
}
