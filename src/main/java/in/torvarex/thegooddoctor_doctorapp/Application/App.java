package in.torvarex.thegooddoctor_doctorapp.Application;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;
import com.onesignal.OneSignal;

import in.torvarex.thegooddoctor_doctorapp.OneSignal.NotificationReceivedHandler;

/**
 * Keeps the application context for helpers that take none (Toaster, SharedPrefsHelper) and
 * sets up analytics and push. Screens that want pushes while shown register a handler here.
 */
public class App extends Application {

    private static final String AMPLITUDE_API_KEY = "YOUR_AMPLITUDE_API_KEY";

    private static App instance;

    /**
     * The one handler given to OneSignal; it forwards to whichever screen registered last.
     */
    private final NotificationReceivedHandler notificationReceivedHandler = new NotificationReceivedHandler();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Amplitude.getInstance().initialize(this, AMPLITUDE_API_KEY);

        OneSignal.startInit(this)
                .setNotificationReceivedHandler(notificationReceivedHandler)
                .init();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public void setNotificationHandler(NotificationReceivedHandler.NotificationBroadcastHandler handler) {
        notificationReceivedHandler.setHandler(handler);
    }

    public void removeHandler() {
        notificationReceivedHandler.setHandler(null);
    }
}
