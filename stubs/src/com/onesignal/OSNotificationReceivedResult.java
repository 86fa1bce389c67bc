// Stand-in for the OneSignal 3.x SDK (not served here): a push handed to a NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
