// Stand-in for the Crashlytics SDK (not served here): writes the user details to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void setUserName(String name) {
        Log.d(TAG, "user name " + name);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier " + identifier);
    }
}
