// Stand-in for the OneSignal 3.x SDK (not served here): a received push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
