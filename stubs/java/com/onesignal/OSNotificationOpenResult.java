// Stand-in for the OneSignal push SDK 3.x (com.onesignal): the served 3.16.1 needs android.support.*
// classes and dependencies that do not resolve here. What the user opened.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
