// Stand-in for SubscriptionHandling of the Parse LiveQuery client (parse-livequery-android), not
// served here. Holds one subscription's callbacks; ParseLiveQueryClient calls them on the main looper.
package com.parse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's SubscriptionHandling, this one has no handleError or handleUnsubscribe. A
 * LiveQuery error message therefore reaches no callback and is only logged by
 * ParseLiveQueryClient.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    public interface HandleSubscribeCallback<T extends ParseObject> {
        void onSubscribe(ParseQuery<T> query);
    }

    final int mRequestId;
    final ParseQuery<T> mQuery;
    private final List<HandleEventsCallback<T>> mEventsCallbacks = new ArrayList<>();
    private final List<HandleSubscribeCallback<T>> mSubscribeCallbacks = new ArrayList<>();

    SubscriptionHandling(int requestId, ParseQuery<T> query) {
        mRequestId = requestId;
        mQuery = query;
    }

    public SubscriptionHandling<T> handleEvent(final Event event, final HandleEventCallback<T> callback) {
        return handleEvents((query, e, object) -> {
            if (e == event) {
                callback.onEvent(query, object);
            }
        });
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        mEventsCallbacks.add(callback);
        return this;
    }

    public SubscriptionHandling<T> handleSubscribe(HandleSubscribeCallback<T> callback) {
        mSubscribeCallbacks.add(callback);
        return this;
    }

    void didSubscribe() {
        for (HandleSubscribeCallback<T> callback : new ArrayList<>(mSubscribeCallbacks)) {
            callback.onSubscribe(mQuery);
        }
    }

    /** Turns the event's object JSON into a ParseObject of the query's class (or its registered subclass). */
    void didReceive(Event event, JSONObject json) {
        T object = ParseObject.fromJSON(json, mQuery.getClassName(), ParseDecoder.get(),
                mQuery.getBuilder().build().selectedKeys());
        for (HandleEventsCallback<T> callback : new ArrayList<>(mEventsCallbacks)) {
            callback.onEvents(mQuery, event, object);
        }
    }
}
