// Stand-in for the OneSignal push SDK: what the user did with a push (here always: opened it).
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened
    }

    public ActionType type = ActionType.Opened;
}
