/*
 * Lets OneSignal handle every notification as usual: returning false from onNotificationProcessing
 * tells the SDK to go on and display it itself.
 */
package in.torvarex.thegooddoctor_doctorapp.OneSignal;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        return false;
    }
}
