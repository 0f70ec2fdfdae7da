/*
 * Sets up push handling. A received notification bumps its per-type counter in `DBDataKeeper` and
 * notifies the main tab activity. An opened notification is logged to analytics and forwarded to
 * the same activity. The activity is held in a static field set through `setMainActivity`, and
 * both handlers check it for null, so events that arrive before it is set are only counted or
 * logged.
 */
package com.evdedor.android.helpers.extensions;

import android.content.Context;
import android.util.Log;

import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.parse.ParseUser;

import org.json.JSONObject;

public class DBOneSignal {

    private static DBMainTabActivity mMainActivity;

    public static void init(Context context) {
        try {
            // With display option `None`, no notification is shown while the app is in the
            // foreground; the received handler still runs.
            OneSignal.startInit(context)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .setNotificationOpenedHandler(new DBOpenedHandler())
                    .setNotificationReceivedHandler(new DBReceivedHandler())
                    .init();

            // This callback only logs the ids; nothing is stored.
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    Log.d("DBOneSignal", "User:" + userId);
                    if (registrationId != null)
                        Log.d("DBOneSignal", "registrationId:" + registrationId);

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passing null stops forwarding; the handlers then only log and count.
     */
    public static void setMainActivity(DBMainTabActivity activity) {
        mMainActivity = activity;
    }

    private static class DBOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            Log.d("DBOneSignal", "notificationOpened");
            DBGATracker.trackScreen("OneSignal", "NotificationOpened");

            if (mMainActivity != null)
                mMainActivity.onNotificationOpened();
        }
    }

    private static class DBReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            try {
                JSONObject data = notification.payload.additionalData;
                Log.d("DBOneSignal", "notificationReceived: " + data);
                DBGATracker.trackScreen("OneSignal", "NotificationReceived");

                // Without a signed-in Parse user the counter is not touched and the activity is
                // not told.
                if (ParseUser.getCurrentUser() == null) return;

                // A missing "type" key makes `getString` throw, and null extra data throws as
                // well. The catch swallows both, so such a push is neither counted nor forwarded.
                // An unknown type is counted under `Other`. The counter is read and then written,
                // so 4 becomes 5.
                NotificationType notifType = NotificationType.From(data.getString("type"));
                DBDataKeeper.setNotificationCount(notifType,
                        DBDataKeeper.getNotificationCount(notifType) + 1);

                if (mMainActivity != null)
                    mMainActivity.onNotificationReceived();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
