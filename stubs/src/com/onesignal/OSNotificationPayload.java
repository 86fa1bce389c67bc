// Stand-in for the OneSignal 3.x SDK (not served here): the content of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
