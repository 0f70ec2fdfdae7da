// Stand-in for the OneSignal push SDK 3.x (com.onesignal): the served 3.16.1 needs android.support.*
// classes and dependencies that do not resolve here. The content of a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    /** The custom data sent with the notification, or null. */
    public JSONObject additionalData;
}
