// Stand-in for the OneSignal 3.x SDK (not served here): base of a service the manifest names to
// see pushes before they are shown. Nothing starts it here: pushes reach the app through the
// handler registered at OneSignal init (see OneSignal.handleNotificationReceived).
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {

    /** Returns true when the app has shown the notification itself. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
