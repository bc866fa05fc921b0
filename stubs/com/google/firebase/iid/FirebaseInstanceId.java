/*
 * Plain stand-in for Firebase Instance ID's FirebaseInstanceId, written from this project's callers
 * (DeveloperActivity). The id is made once per install and kept in the app's SharedPreferences.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_ID = "id";

    private static FirebaseInstanceId gInstance;

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /**
     * Like the SDK, this takes no context: the running application's is used.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (gInstance == null) {
            gInstance = new FirebaseInstanceId(ActivityThread.currentApplication());
        }
        return gInstance;
    }

    public synchronized String getId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
