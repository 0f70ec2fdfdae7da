// Stand-in for the OneSignal push SDK 3.x (com.onesignal): the served 3.16.1 needs android.support.*
// classes and dependencies that do not resolve here.
// No device registers with a push service. init() keeps the handlers; deliverReceived and
// deliverOpened hand a notification to them (on the calling thread), which is how a push reaches the
// app here. idsAvailable gives a random id kept per install (in SharedPreferences) and no
// registration id.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { None }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context mContext;
        private NotificationOpenedHandler mOpenedHandler;
        private NotificationReceivedHandler mReceivedHandler;

        Builder(Context context) {
            mContext = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            mReceivedHandler = handler;
            return this;
        }

        public void init() {
            sContext = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
            sOpenedHandler = mOpenedHandler;
            sReceivedHandler = mReceivedHandler;
        }
    }

    private static Context sContext;
    private static NotificationOpenedHandler sOpenedHandler;
    private static NotificationReceivedHandler sReceivedHandler;
    private static String sUserId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** The handler gets the id on the main looper. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        final String userId = getUserId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(userId, null);
            }
        });
    }

    private static synchronized String getUserId() {
        if (sUserId != null) return sUserId;
        SharedPreferences prefs = sContext == null ? null : sContext.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE);
        sUserId = prefs == null ? null : prefs.getString("userId", null);
        if (sUserId == null) {
            sUserId = UUID.randomUUID().toString();
            if (prefs != null) prefs.edit().putString("userId", sUserId).apply();
        }
        return sUserId;
    }

    /** Hands a received notification with this data to the received handler set by init(). */
    public static void deliverReceived(JSONObject additionalData) {
        if (sReceivedHandler != null) sReceivedHandler.notificationReceived(notification(additionalData));
    }

    /** Hands an opened notification with this data to the opened handler set by init(). */
    public static void deliverOpened(JSONObject additionalData) {
        if (sOpenedHandler == null) return;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification(additionalData);
        sOpenedHandler.notificationOpened(result);
    }

    private static OSNotification notification(JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload.additionalData = additionalData;
        return notification;
    }
}
