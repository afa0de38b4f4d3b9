// Stand-in for the OneSignal push SDK: an opened push and the action taken.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action = new OSNotificationAction();
}
