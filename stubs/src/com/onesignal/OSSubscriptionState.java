// Stand-in for the OneSignal 3.x SDK (not served here): the subscription, known by its user id.
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
