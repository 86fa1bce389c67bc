/*
 * Receives each OneSignal notification, passes its additionalData JSON to a registered listener if
 * that listener is still reachable, and logs the customkey value when present.
 */
package in.torvarex.thegooddoctor_doctorapp.OneSignal;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    /**
     * Held weakly so registering a listener does not keep it from being garbage collected; null
     * until setHandler is called.
     */
    WeakReference<NotificationBroadcastHandler> handlerReference;
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;

        // The listener is given data even when it is null; only the logging below checks for null.
        if(handlerReference!=null && handlerReference.get()!=null) {
            handlerReference.get().onNotificationReceived(data);
        }
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }

    public void setHandler(NotificationBroadcastHandler handler) {
        handlerReference =  new WeakReference<>(handler);
    }

    public interface NotificationBroadcastHandler {
        void onNotificationReceived(JSONObject data);
    }
}
