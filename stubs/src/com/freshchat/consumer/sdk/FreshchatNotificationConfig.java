// Stand-in for the Freshchat SDK (not served here): how chat notifications would look.
package com.freshchat.consumer.sdk;

/**
 * Chained setters store each notification option in a package-private field and return this, so
 * calls can be strung together.
 */
public class FreshchatNotificationConfig {

    boolean soundEnabled;
    int smallIcon;
    int largeIcon;
    String activityOnFinish;
    int priority;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int resId) {
        smallIcon = resId;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int resId) {
        largeIcon = resId;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        activityOnFinish = activityClassName;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
