// Stand-in for ParseLiveQueryClient of the Parse LiveQuery client (parse-livequery-android), not
// served here. Speaks the Parse LiveQuery protocol (JSON over a websocket, carried by Parse's own
// OkHttp) with the backend's LiveQuery server and hands events to the SubscriptionHandling of
// each query on the main looper. The server URL is the app's string resource parse_livequery_url.
package com.parse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdedor.android.App;
import com.evdedor.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Here ParseLiveQueryClient is a concrete class built only through Factory; in the Parse LiveQuery
 * library it is an interface with a separate implementation.
 */
public class ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";

    public static class Factory {
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClient(App.getContext().getString(R.string.parse_livequery_url));
        }
    }

    private final String mUrl;
    // No read timeout: the socket stays open while no event comes.
    private final OkHttpClient mHttpClient = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // By request id; all reads and writes happen on the main looper.
    private final Map<Integer, SubscriptionHandling<?>> mSubscriptions = new LinkedHashMap<>();
    private WebSocket mWebSocket;
    private boolean mConnected;
    private int mNextRequestId = 1;

    ParseLiveQueryClient(String url) {
        mUrl = url;
    }

    /** Subscribes once connected; a lost connection is opened again by the next subscribe. */
    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(mNextRequestId++, query);
        mSubscriptions.put(handling.mRequestId, handling);
        if (mConnected) {
            sendSubscribe(handling);
        } else {
            connect();
        }
        return handling;
    }

    public <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Iterator<SubscriptionHandling<?>> it = mSubscriptions.values().iterator();
        while (it.hasNext()) {
            SubscriptionHandling<?> handling = it.next();
            if (handling.mQuery == query) {
                it.remove();
                if (mConnected) {
                    send(message("unsubscribe", handling.mRequestId));
                }
            }
        }
    }

    public void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
        }
        mWebSocket = null;
        mConnected = false;
        mSubscriptions.clear();
    }

    private void connect() {
        if (mWebSocket != null) {
            return;
        }
        Request request = new Request.Builder().url(mUrl.replaceFirst("^ws", "http")).build();
        mWebSocket = mHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                try {
                    webSocket.send(new JSONObject().put("op", "connect")
                            .put("applicationId", ParsePlugins.get().applicationId())
                            .put("clientKey", ParsePlugins.get().clientKey())
                            .put("sessionToken", sessionToken()).toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onMessage(final WebSocket webSocket, final String text) {
                mHandler.post(() -> {
                    if (webSocket == mWebSocket) {
                        handle(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                dropped(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "LiveQuery connection failed: " + t);
                dropped(webSocket);
            }
        });
    }

    private void dropped(final WebSocket webSocket) {
        mHandler.post(() -> {
            if (webSocket == mWebSocket) {
                mWebSocket = null;
                mConnected = false;
            }
        });
    }

    private void handle(String text) {
        try {
            JSONObject message = new JSONObject(text);
            String op = message.optString("op");
            if (op.equals("connected")) {
                mConnected = true;
                for (SubscriptionHandling<?> handling : mSubscriptions.values()) {
                    sendSubscribe(handling);
                }
                return;
            }
            if (op.equals("error")) {
                Log.w(TAG, "LiveQuery error: " + text);
                return;
            }
            SubscriptionHandling<?> handling = mSubscriptions.get(message.optInt("requestId"));
            JSONObject object = message.optJSONObject("object");
            if (handling == null) {
                return;
            }
            if (op.equals("subscribed")) {
                handling.didSubscribe();
            } else if (object != null) {
                handling.didReceive(SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US)), object);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.w(TAG, "Unreadable LiveQuery message: " + text, e);
        }
    }

    private void sendSubscribe(SubscriptionHandling<?> handling) {
        ParseQuery.State<?> state = handling.mQuery.getBuilder().build();
        JSONObject subscribe = message("subscribe", handling.mRequestId);
        try {
            JSONObject query = new JSONObject();
            query.put("className", state.className());
            query.put("where", PointerEncoder.get().encode(state.constraints()));
            if (state.selectedKeys() != null) {
                query.put("keys", new JSONArray(state.selectedKeys()));
            }
            subscribe.put("query", query);
            subscribe.put("sessionToken", sessionToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        send(subscribe);
    }

    private void send(JSONObject message) {
        if (mWebSocket != null) {
            mWebSocket.send(message.toString());
        }
    }

    private static JSONObject message(String op, int requestId) {
        try {
            return new JSONObject().put("op", op).put("requestId", requestId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sessionToken() {
        ParseUser user = ParseUser.getCurrentUser();
        return user == null ? null : user.getSessionToken();
    }
}
