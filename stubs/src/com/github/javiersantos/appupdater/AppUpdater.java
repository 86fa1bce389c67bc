// Stand-in for the AppUpdater library (not served here): never finds an update, so shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        return this;
    }

    public void start() {
        Log.d("AppUpdater", "no update found");
    }
}
