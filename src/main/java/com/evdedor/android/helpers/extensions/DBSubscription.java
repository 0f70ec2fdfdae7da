/*
 * Keeps a list of stat sections in step with Parse Live Query events on the "LiveStats" class.
 * subscribeToLiveStats registers two scoreboard queries for the current user and then one query
 * per ranking type, in that order, so a query's position in mSubscribeQueries tells which section
 * of mData it feeds. Each event edits the "stats" list inside the matching map in place and
 * reports the section index through Callback.onUpdated. unsubscribeFromLiveStats empties the query
 * list, and the handlers check that list, so late events and late subscription confirmations are
 * dropped.
 */
package com.evdedor.android.helpers.extensions;

import android.util.Log;

import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DBSubscription {

    /**
     * Each map holds a "stats" list of DBLiveStats. Handlers read sections 0 to 7, so the list
     * must hold at least eight such maps.
     */
    private List<HashMap<String, Object>> mData = null;
    /**
     * Registration order is the key: positions 0 and 1 hold the scoreboard queries, positions 2 to
     * 6 hold types s1, s2, s3, s5 and s7.
     */
    private List<ParseQuery<ParseObject>> mSubscribeQueries = new ArrayList<>();
    private List<SubscriptionHandling<ParseObject>> mSubscriptionHandlings = new ArrayList<>();
    private Callback mCallback = null;

    /**
     * Static, so it is shared by every instance; disconnect clears it and getClient builds a new
     * one on the next call.
     */
    private static ParseLiveQueryClient mLiveQueryClient;
    public DBSubscription(List<HashMap<String, Object>> data, Callback callback) {
        mData = data;
        mCallback = callback;
        mLiveQueryClient = getClient();
    }

    public static void disconnect() {
        if (mLiveQueryClient != null) {
            mLiveQueryClient.disconnect();
            mLiveQueryClient = null;
        }
    }

    public static ParseLiveQueryClient getClient() {
        if (mLiveQueryClient == null) {
            mLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        }
        return mLiveQueryClient;
    }

    /**
     * Returns at once when there is no data or queries are already registered, so a second call
     * doesn't subscribe twice.
     */
    public void subscribeToLiveStats() {

        if (mData.isEmpty() || !mSubscribeQueries.isEmpty())
            return;

        // Rebuilds the client after a disconnect, since the subscribe helpers use the field
        // directly.
        getClient();
        subscribeToScoreboard();
        subscribeToOthers();
        for (SubscriptionHandling<ParseObject> subscriptionHandling:mSubscriptionHandlings) {
            // If unsubscribeFromLiveStats removed a query before the server confirmed it, the
            // confirmed subscription is dropped here so it doesn't stay live.
            subscriptionHandling.handleSubscribe(new SubscriptionHandling.HandleSubscribeCallback<ParseObject>() {
                @Override
                public void onSubscribe(final ParseQuery<ParseObject> query) {
                    if (mSubscribeQueries.indexOf(query) < 0) {
                        Log.d("Subscription", "Unsubscribe query");
                        mLiveQueryClient.unsubscribe(query);
                    }
                }
            });
        }
    }

    public void unsubscribeFromLiveStats() {
        for (ParseQuery<ParseObject> query:mSubscribeQueries) {
            getClient().unsubscribe(query);
        }
        mSubscribeQueries.clear();
        mSubscriptionHandlings.clear();
    }

    private void subscribeToScoreboard() {

        List<String> scoreboardTypes = new ArrayList<>();
        scoreboardTypes.add("sb");

        // Matches scoreboard rows whose "user" is the current user; each update replaces entry 0
        // of section 2, so that list must already have one.
        ParseQuery<ParseObject> queryScoreboardUserCreated = ParseQuery.getQuery("LiveStats")
                .whereEqualTo("user", DBUser.getCurUser().id)
                .whereContainsAll("types", scoreboardTypes);

        SubscriptionHandling<ParseObject> subscriptionHandling = mLiveQueryClient.subscribe(queryScoreboardUserCreated);
        mSubscribeQueries.add(queryScoreboardUserCreated);
        mSubscriptionHandlings.add(subscriptionHandling);

        subscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
                if (mSubscribeQueries.isEmpty()) return;
                Log.d("ScoreboardUserUpdated", object.toString());

                //update stat of scoreboard
                HashMap<String, Object> userStats = mData.get(2);
                List<DBLiveStats> stats = (List<DBLiveStats>) userStats.get("stats");
                stats.set(0, new DBLiveStats(object));
                userStats.put("stats", stats);
                mData.set(2, userStats);
                mCallback.onUpdated(2);
            }
        });

        // Matches scoreboard rows created by the current user; they fill the places behind the
        // user's own row in section 2.
        ParseQuery<ParseObject> queryScoreboardFollowingsCreated = ParseQuery.getQuery("LiveStats")
                .whereEqualTo("createdBy", DBUser.getCurUser().id)
                .whereContainsAll("types", scoreboardTypes);
        SubscriptionHandling<ParseObject> subscriptionHandling1 = mLiveQueryClient.subscribe(queryScoreboardFollowingsCreated);
        mSubscribeQueries.add(queryScoreboardFollowingsCreated);
        mSubscriptionHandlings.add(subscriptionHandling1);
        subscriptionHandling1.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
            @Override
            public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                if (mSubscribeQueries.isEmpty()) return;
                //update stat of scoreboard
                DBLiveStats newStats = new DBLiveStats(object);
                HashMap<String, Object> userStats = mData.get(2);
                List<DBLiveStats> stats = (List<DBLiveStats>) userStats.get("stats");
                switch (event) {
                    case ENTER:
                    case CREATE:
                        // The newest row goes right after the user's row and the list is capped at
                        // three: [u, a, b] plus n gives [u, n, a, b], and removing index 3 leaves
                        // [u, n, a].
                        stats.add(1, newStats);
                        if (stats.size() > 3) stats.remove(3);
                        break;
                    case UPDATE:
                        // Starts at 1 so the user's row is never replaced; an unknown id leaves
                        // the list as it is but still notifies.
                        for (int i = 1; i < stats.size(); i ++) {
                            if (stats.get(i).id.equals(newStats.id)) {
                                stats.set(i, newStats);
                                break;
                            }
                        }
                        break;
                    default:
                        return;
                }
                userStats.put("stats", stats);
                mData.set(2, userStats);
                mCallback.onUpdated(2);
            }
        });
    }

    private void subscribeToOthers() {
        String[] typeStrings = {"s1", "s2", "s3", "s5", "s7"};
        int[] dataNums = {0,1,3,5,7};
        for (String type:typeStrings) {
            List<String> types = new ArrayList<>();
            types.add(type);
            // At most ten rows per type; "s5" is newest first by objCreatedAt, the others need a
            // "<type>Order" field and sort by it ascending.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("LiveStats").whereContainsAll("types", types).setLimit(10);
            if (type.equals("s5")) query = query.orderByDescending("objCreatedAt");
            else query = query.whereExists(type + "Order").orderByAscending(type + "Order");

            SubscriptionHandling<ParseObject> subscriptionHandling = mLiveQueryClient.subscribe(query);
            mSubscribeQueries.add(query);
            mSubscriptionHandlings.add(subscriptionHandling);

            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                    // Subtracting the two scoreboard queries maps the position to dataNums: the
                    // "s5" query at position 5 gives index 3, section 5. After unsubscribe indexOf
                    // returns -1, so the event is dropped.
                    int index = DBSubscription.this.mSubscribeQueries.indexOf(query) - 2;
                    if (index < 0) return;
                    int dataNum = dataNums[index];
                    DBLiveStats updatedItem = new DBLiveStats(object);
                    //update stat of each data by the number
                    HashMap<String, Object> userStats = mData.get(dataNum);
                    List<DBLiveStats> stats = (List<DBLiveStats>) userStats.get("stats");

                    switch (event) {
                        case UPDATE:
                            for (int i = 0; i < stats.size(); i ++) {
                                if (stats.get(i).id.equals(updatedItem.id)) {
                                    stats.set(i, updatedItem);
                                    break;
                                }
                            }
                            break;
                        case CREATE:
                        case ENTER:
                            stats.add(updatedItem);
                            break;
                        default:
                            return;
                    }
                    //sorting on client side
                    DBSubscription.this.sortStats(stats, dataNum);

                    // Removes only the eleventh row, which keeps the cap when the list held at
                    // most ten before one append.
                    if (stats.size() > 10) {
                        stats.remove(10);
                    }
                    userStats.put("stats", stats);
                    mData.set(dataNum, userStats);
                    mCallback.onUpdated(dataNum);
                }
            });
        }
    }

    /**
     * A section index sorts that section in place; a negative value sorts sections 0, 1, 3, 5 and
     * 7 in turn.
     */
    public void sortData(int type) {
        if (type >= 0) {
            HashMap<String, Object> userStats = mData.get(type);
            List<DBLiveStats> stats = (List<DBLiveStats>) userStats.get("stats");
            sortStats(stats, type);
            userStats.put("stats", stats);
            mData.set(type, userStats);
        } else {
            int[] nums = {0,1,3,5,7};
            for (int num:nums) sortData(num);
        }
    }
    /**
     * The section index is also the sort key: section 5 sorts by objCreatedAt newest first, any
     * other by that index in each row's orders, ascending.
     */
    private void sortStats(List<DBLiveStats> stats, final int index) {
        Collections.sort(stats, new Comparator<DBLiveStats>() {
            @Override
            public int compare(DBLiveStats o1, DBLiveStats o2) {
                if (index == 5) {
                    return o2.objCreatedAt.compareTo(o1.objCreatedAt);
                } else {
                    return o1.orders.get(index).compareTo(o2.orders.get(index));
                }
            }
        });
    }

    public interface Callback {
        void onUpdated(int dataNum);
    }
}
