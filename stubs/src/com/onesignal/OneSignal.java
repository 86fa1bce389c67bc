// Stand-in for the OneSignal 3.x SDK (not served here): keeps the handler registered at init, makes
// one device id per process, and lets a test deliver a push with handleNotificationReceived.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private NotificationReceivedHandler receivedHandler;

        Builder() {
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static final String TAG = "OneSignal";
    private static final String userId = UUID.randomUUID().toString();
    private static volatile boolean initDone;
    private static volatile NotificationReceivedHandler receivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    private static void init(Builder builder) {
        receivedHandler = builder.receivedHandler;
        initDone = true;
        Log.d(TAG, "init, device id " + userId);
    }

    /** The subscription's user id is this process's device id once init() has run, null before. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(initDone ? userId : null));
    }

    /**
     * Test hook, in place of a real push: hands a notification whose payload carries this
     * additionalData to the handler registered at init, on the calling thread.
     */
    public static void handleNotificationReceived(JSONObject additionalData) {
        NotificationReceivedHandler handler = receivedHandler;
        if (handler == null) {
            Log.w(TAG, "push dropped: no NotificationReceivedHandler registered");
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        handler.notificationReceived(notification);
    }
}
