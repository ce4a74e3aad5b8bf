// Stand-in for the Facebook SDK's app-events logger (com.facebook.appevents.AppEventsLogger):
// activation is written to the log; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        if (application == null) {
            throw new NullPointerException("application must not be null");
        }
        Log.i(TAG, "activateApp: " + application.getPackageName());
    }
}
