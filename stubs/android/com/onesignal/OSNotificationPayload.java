// Stand-in for the OneSignal push SDK: the content of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public String launchURL;
    public JSONObject additionalData;
}
