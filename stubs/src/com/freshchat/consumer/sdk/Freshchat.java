// Stand-in for the Freshchat SDK (not served here): keeps what it is given and writes it to the
// log; showConversations shows nothing.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Freshchat {

    private static final String TAG = "Freshchat";
    private static Freshchat instance;

    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new LinkedHashMap<>();

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        Log.d(TAG, "init " + config.appId);
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
        Log.d(TAG, "user " + user.firstName + " " + user.lastName);
    }

    public void setUserProperties(Map<String, String> properties) {
        userProperties.putAll(properties);
        Log.d(TAG, "user properties " + userProperties);
    }

    /**
     * The config is ignored here.
     */
    public void setNotificationConfig(FreshchatNotificationConfig config) {
        Log.d(TAG, "notification config set");
    }

    /**
     * Only writes to the log and shows no screen, unlike the real SDK, which opens the
     * conversation list.
     */
    public static void showConversations(Context context) {
        Log.d(TAG, "showConversations (nothing shown)");
    }
}
