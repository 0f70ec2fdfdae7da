/*
 * Drives a two-tab notification screen, You and Stories, whose rows live in mShownNotifs, the list
 * the adapter renders. A load first fetches the current user's following ids, then the
 * notifications for the current tab. The answer is kept only if the tab has not changed in the
 * meantime. On the You tab, sortNotifications buckets them into unread messages, new tips, follow
 * requests and the rest. On the Stories tab, filterStories keeps one row per sender and
 * sortStories orders the rows and builds the flattened story sequence handed to DBStoryActivity.
 * Switching tabs clears the data, builds a new adapter and reloads.
 */
package com.evdedor.android.ui.fragments.notifications;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBNotification;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.activities.story.DBSendStoryActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.adapters.DBNotificationAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.biz.DBBizNewTipsFragment;
import com.evdedor.android.ui.views.DBBottomLineView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBNotificationAPI;
import com.evdedor.android.webapis.DBUserAPI;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DBNotificationsFragment extends DBTabBaseFragment implements View.OnClickListener {

    private DBNotificationAdapter mAdapter;
    private SwipyRefreshLayout mRefreshLayout;
    private FrameLayout mNewStoryFL;
    private RecyclerView mRecyclerView;
    DBBottomLineView mFollowingView, mYouView;

    /**
     * Set from outside; on the next resume it triggers a full reload of the current tab instead of
     * a local re-sort.
     */
    public boolean needsReload = false;
    private Type mType = Type.You;
    private List<DBNotification> mAllNotifs = new ArrayList<>();
    /**
     * Cleared and refilled in place and never reassigned, because the adapter holds this same
     * list.
     */
    private List<DBNotification> mShownNotifs = new ArrayList<>();
    /**
     * Shared by reference with DBStoryActivity.mNotifications, so each re-sort changes what that
     * activity reads.
     */
    private List<DBNotification> mSortedStories = new ArrayList<>();
    private List<DBNotification> mUnreadMessages = new ArrayList<>();
    private List<DBUser> mMySeshUsers = new ArrayList<>();
    private List<DBDuby> mTrendingDubys = new ArrayList<>();
    private List<DBNotification> mFollowNotifs = new ArrayList<>();
    /**
     * Null until the first successful load; until then sortNotifications adds no follow-request
     * row.
     */
    private List<String> mFollowedIds;
    private List<DBNotification> mNewTipNotifs = new ArrayList<>();
    /**
     * Kept in a field so the photo callback reads the recipient at the moment the pick completes.
     */
    private String mToUserId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_notifications;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prevents re-initialising views when the fragment's view is recreated from the back
        // stack.
        if (mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "ActivityImage";
        initRefreshLayout();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (DBDataKeeper.getShouldUpdateMessages()) loadNotifications();
        // Opening this screen clears the launcher badge, every per-type count and the tab's
        // counter.
        ShortcutBadger.removeCount(mThis);
        for (NotificationType t : NotificationType.types)
            DBDataKeeper.setNotificationCount(t, 0);
        mThis.mTabBar.updateNotificationTab(0);

        // changeType(mType == Type.You) re-selects the tab already shown, which clears and reloads
        // it.
        if (needsReload) {
            needsReload = false;
            changeType(mType == Type.You);
        } else if (mShownNotifs.size() > 0) {
            // Without a reload, the cached mAllNotifs are regrouped or re-sorted, since both
            // methods rebuild their lists from scratch.
            if (mType == Type.You) sortNotifications();
            else sortStories();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.you_dubyIv:
                showAllMessages();
                break;
            case R.id.followingView:
                changeType(false);
                break;
            case R.id.youView:
                changeType(true);
                break;
            case R.id.notification_newStoryFL:
                // Empty recipient and notification id start a new story that is not a reply to
                // anyone.
                sendMessage("", "");
                break;
        }
    }

    public void handleNotificationReceived() {
        // Posted to the UI thread before touching views and lists; a push only triggers a reload
        // while the You tab is shown.
        mThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mType != Type.You) return;
                ShortcutBadger.removeCount(mThis);
                loadNotifications();
            }
        });
    }

    public void moveToFollowedYouScreen() {
        // Marks every follow notification seen, then passes only senders with nonzero influence to
        // the pushed screen.
        markNotificationsSeen(mFollowNotifs);
        DBFollowedYouFragment fragment = new DBFollowedYouFragment();
        fragment.mNewFollowers = getFromUsers(mFollowNotifs);
        mThis.pushFragment(fragment);
    }

    public void moveToNewTipsScreen() {
        markNotificationsSeen(mNewTipNotifs);
        mThis.pushFragment(new DBBizNewTipsFragment());
    }

    public void sendMessage(String toUserId, final String notifId) {
        mToUserId = toUserId;
        // Photo-pick result is handed to DBSendStoryActivity through its static fields, which must
        // be set before the activity is presented; a null bitmap ends the flow.
        mThis.getPhoto(false, new DBPhotoPickActivity.Callback() {
            @Override
            public void onCompleted(Bitmap bitmap, Uri fileUri) {
                if (null == bitmap) return;
                DBSendStoryActivity.mBitmap = bitmap;
                DBSendStoryActivity.toUserId = mToUserId;
                DBSendStoryActivity.mIsLiveMenu = false;
                DBSendStoryActivity.mNotifId = notifId;
                DBActivityHelper.presentActivity(mThis, DBSendStoryActivity.class);
            }
        });
    }

    private void initRefreshLayout() {
        mRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.notification_refreshlayout);
        // Pull is allowed only from the top, and the listener still checks the direction before
        // reloading.
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP)
                    loadNotifications();
            }
        });
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initViews() {
        mFollowingView = (DBBottomLineView) mView.findViewById(R.id.followingView);
        mFollowingView.setSelected(false);
        mFollowingView.setOnClickListener(this);

        mYouView = (DBBottomLineView) mView.findViewById(R.id.youView);
        mYouView.setSelected(true);
        mYouView.setOnClickListener(this);

        mNewStoryFL = (FrameLayout) mView.findViewById(R.id.notification_newStoryFL);
        mNewStoryFL.setVisibility(View.GONE);
        mView.findViewById(R.id.notification_newStoryFL).setOnClickListener(this);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false));
        // The adapter takes the tab type at construction, so changeType builds a new one rather
        // than reusing this one.
        mAdapter = new DBNotificationAdapter(this, mShownNotifs, mType, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadNotifications() {
        // An answer is for the tab it was asked for, and is dropped when another tab shows by then.
        final Type type = mType;
        // The blocking loader is shown only when the pull-to-refresh spinner is not already
        // indicating progress.
        if (!mRefreshLayout.isRefreshing()) DBLoading.show(mThis);
        DBUserAPI.loadFollowingIds(DBUser.getCurUser().id, new APICallback<String>() {
            @Override
            public void onCompleted(List<String> list, String error) {
                if (handleError(error)) {
                    // Stored for sortNotifications, which offers a follow-request row only for
                    // senders the user does not follow.
                    mFollowedIds = list;
                    DBNotificationAPI.loadNotifications(type == Type.You ? "all" : "private", new APICallback<List>() {
                        @Override
                        public void onCompleted(List<List> list, String error) {
                            // Indicators and the update flag are reset whatever the outcome, even
                            // when the answer is dropped as stale.
                            DBLoading.hide();
                            DBDataKeeper.setShouldUpdateMessages(false);
                            mRefreshLayout.setRefreshing(false);
                            if (type == mType && handleError(error)) {
                                mAllNotifs.clear();
                                // Element 0 holds the notifications; on Stories, element 1 holds
                                // the users and element 2 the trending items.
                                mAllNotifs.addAll(list.get(0));
                                if (mType == Type.You) {
                                    sortNotifications();
                                } else {
                                    mMySeshUsers.clear();
                                    mTrendingDubys.clear();
                                    mMySeshUsers.addAll(list.get(1));
                                    mTrendingDubys.addAll(list.get(2));
                                    filterStories();
                                    sortStories();
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // A failed following-id fetch ends the load here without asking for
                    // notifications.
                    DBLoading.hide();
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Keeps the first notification of each sender in mAllNotifs order and drops later ones, e.g.
     * A1, B1, A2 gives A1, B1. Notifications without a sender are skipped. Each kept row then gets
     * its trending index and user index, with -1 meaning absent.
     */
    private void filterStories() {
        mShownNotifs.clear();
        for (DBNotification n : mAllNotifs) {
            if (n.fromUser == null) continue;
            boolean contains = false;
            for (DBNotification shown : mShownNotifs) {
                if (!shown.fromUser.id.equals(n.fromUser.id)) continue;
                contains = true;
                break;
            }
            if (!contains) mShownNotifs.add(n);
        }

        for (DBNotification n : mShownNotifs) {
            n.trendingDubyIndex = findDubyIndexFromTrending(n.fromUser.id);
            if (n.trendingDubyIndex >= 0) n.duby = mTrendingDubys.get(n.trendingDubyIndex);
            n.myseshUserIndex = findUserIndexFromMySesh(n.fromUser.id);
        }
    }

    private void sortStories() {
        Collections.sort(mShownNotifs, new Comparator<DBNotification>() {
            @Override
            public int compare(DBNotification l, DBNotification r) {
                // Order: the current user's own row first; among rows of equal type, Message rows
                // listed in the user list come first by their index; otherwise the newest
                // createdAt comes first; between different types, Message comes first.
                if (l.fromUser.id.equals(DBUser.getCurUser().id)) return r.fromUser.id.equals(DBUser.getCurUser().id) ? 0 : -1;
                else if (r.fromUser.id.equals(DBUser.getCurUser().id)) return 1;
                else if (l.type == r.type) {
                    if (l.type == NotificationType.Message) {
                        if (l.myseshUserIndex >= 0) {
                            return r.myseshUserIndex >= 0 ? Integer.compare(l.myseshUserIndex, r.myseshUserIndex) : -1;
                        } else if (r.myseshUserIndex >= 0) return 1;

                    }
                    return r.createdAt.compareTo(l.createdAt);
                } else return l.type == NotificationType.Message ? -1 : 1;
            }
        });

        // For each sender in sorted order, appends all of their notifications in mAllNotifs order,
        // e.g. rows [B1, A1] over [A1, B1, A2] give [B1, A1, A2].
        mSortedStories.clear();
        for (DBNotification n : mShownNotifs) {
            mSortedStories.addAll(filterAllStoriesOfUser(n.fromUser.id));
        }
        DBStoryActivity.mNotifications = mSortedStories;
    }

    private List<DBNotification> filterAllStoriesOfUser(String userId) {
        List<DBNotification> list = new ArrayList<>();
        for (DBNotification n : mAllNotifs) {
            if (n.fromUser == null) continue;
            if (!n.fromUser.id.equals(userId)) continue;
            list.add(n);
        }
        return list;
    }

    /**
     * Rebuilds the You tab from mAllNotifs and counts unseen follows and tips for the adapter.
     * With messages m0 to m4, a tip and an unfollowed follower, the result starts with Follow
     * Requests, New Tips, m0, m1, m2, followed by the other notifications.
     */
    private void sortNotifications() {
        mUnreadMessages.clear();
        mShownNotifs.clear();
        mFollowNotifs.clear();
        mNewTipNotifs.clear();
        int newFollowCnt = 0;
        int newTipCnt = 0;
        for (DBNotification n : mAllNotifs) {
            switch (n.type) {
                case Message:
                    mUnreadMessages.add(n);
                    break;
                case Followed:
                    mFollowNotifs.add(n);
                    if (!n.seen) newFollowCnt++;
                    break;
                case NewTip:
                    mNewTipNotifs.add(n);
                    if (!n.seen) newTipCnt++;
                    break;
                default:
                    mShownNotifs.add(n);
                    // MessageSeen rows are marked seen both locally and remotely as soon as they
                    // are listed.
                    if (n.type == NotificationType.MessageSeen && !n.seen) {
                        n.seen = true;
                        DBNotificationAPI.markNotificationSeen(n.parseObj);
                    }
                    break;
            }
        }

        if (!mUnreadMessages.isEmpty()) {
            // Inserts at indexes 0 to 2, so at most three messages sit above the other rows,
            // keeping their order.
            for (int i = 0; i < Math.min(3, mUnreadMessages.size()); i ++)
                mShownNotifs.add(i, mUnreadMessages.get(i));
        }

        if (mNewTipNotifs.size() > 0) {
            // Only the first tip becomes a single summary row; its message text is overwritten for
            // display.
            DBNotification n = mNewTipNotifs.get(0);
            n.message = "New Tips";
            mShownNotifs.add(0, n);
        }

        if (mFollowNotifs.size() > 0) {
            for (DBNotification n : mFollowNotifs) {
                // Only the first follow from a not-yet-followed sender becomes the summary row,
                // placed above the tips row.
                if (mFollowedIds != null && !mFollowedIds.contains(n.fromUser.id)) {
                    n.message = "Follow Requests";
                    mShownNotifs.add(0, n);
                    break;
                }
            }
        }

        // When more than three messages exist, the adapter presumably offers the expand action
        // that calls showAllMessages.
        mAdapter.mAllMessagesShown = mUnreadMessages.size() <= 3;
        mAdapter.mNewFollowersCnt = newFollowCnt;
        mAdapter.mNewTipNotifCnt = newTipCnt;
    }

    private void changeType(boolean isYouTab) {
        mType = isYouTab ? Type.You : Type.Stories;

        DBGATracker.trackScreen(isYouTab ? "You" : "Stories");

        mNewStoryFL.setVisibility(isYouTab || DBUser.getCurUser().isBiz ? View.GONE : View.VISIBLE);
        mFollowingView.setSelected(!isYouTab);
        mYouView.setSelected(isYouTab);

        // Old rows are cleared before the new adapter attaches, so the other tab's data never
        // shows while the load runs.
        mAllNotifs.clear();
        mShownNotifs.clear();
        mAdapter = new DBNotificationAdapter(this, mShownNotifs, mType, this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        loadNotifications();
    }

    /**
     * Adds messages from the fourth onward right after the first three. The offset skips the rows
     * above the first message (follow requests, new tips). Example: with a follow row and 5
     * unread messages, messages 3 and 4 go to positions 4 and 5.
     */
    private void showAllMessages() {
        mAdapter.mAllMessagesShown = true;
        // Requires at least one unread message; get(0) is called without a check.
        int offset = mShownNotifs.indexOf(mUnreadMessages.get(0));

        for (int i = 3; i < mUnreadMessages.size(); i++)
            mShownNotifs.add(i + offset, mUnreadMessages.get(i));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first trending item created by the user, or -1 when there is none.
     */
    private int findDubyIndexFromTrending(String userId) {
        for (int i = 0; i < mTrendingDubys.size(); i++) {
            if (mTrendingDubys.get(i).createdBy.id.equals(userId)) return i;
        }
        return -1;
    }

    /**
     * Returns the user's index in the user list, or -1; that index is the Stories sort rank.
     */
    private int findUserIndexFromMySesh(String userId) {
        for (int i = 0; i < mMySeshUsers.size(); i++)
            if (mMySeshUsers.get(i).id.equals(userId)) return i;
        return -1;
    }

    public enum Type {
        You,
        Stories,
    }

    private List<DBUser> getFromUsers(List<DBNotification> notifications) {
        List<DBUser> users = new ArrayList<>();
        for (DBNotification n : notifications) {
            // Skips notifications without a sender and senders whose influence is zero.
            if (n.fromUser != null && n.fromUser.influence != 0) users.add(n.fromUser);
        }
        return users;
    }

    private void markNotificationsSeen(List<DBNotification> notifications) {
        // Marks each one seen remotely and locally so the counts drop on the next regrouping.
        for (DBNotification n : notifications) {
            DBNotificationAPI.markNotificationSeen(n.parseObj);
            n.seen = true;
        }
    }
}
