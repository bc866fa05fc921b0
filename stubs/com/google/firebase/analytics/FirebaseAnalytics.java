/*
 * Plain stand-in for Firebase Analytics' FirebaseAnalytics, written from this project's callers
 * (EasyTracker, FirebaseTrackHandler). Nothing is sent anywhere: each event goes to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics gInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new FirebaseAnalytics();
        }
        return gInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent: " + name + (params == null ? "" : ", params: " + params));
    }
}
