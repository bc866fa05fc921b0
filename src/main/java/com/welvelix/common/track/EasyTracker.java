/*
 * Fans analytics events out to a list of track handlers through a lazily created, process-wide
 * singleton, and logs each event with its parameters. Callers get the instance from getInstance.
 * mApplication must be set before sendEvent, or check throws. sendEvent reaches only the handlers
 * held in mEventTrackHandlers. init separately wires a Firebase handler's analytics object and
 * records it in mInitedTrackHandlers, so a repeat call for the same handler does nothing. The
 * lists are plain ArrayLists, so every access must stay on one thread.
 */
package com.welvelix.common.track;

import android.annotation.SuppressLint;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvelix.common.ThLog;
import com.welvelix.common.track.handler.FirebaseTrackHandler;
import com.welvelix.common.track.handler.TrackHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * not thread safe
 */
public class EasyTracker {
    //*******************************************************
    // For Messages
    //*******************************************************
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    //*******************************************************
    // For Instance
    //*******************************************************

    @SuppressLint("StaticFieldLeak")
    public static volatile EasyTracker gInstance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance. The second check inside the lock stops two threads that both saw null from
     * creating two trackers.
     */
    public static EasyTracker getInstance() {
        if (gInstance == null) {
            synchronized (EasyTracker.class) {
                if (gInstance == null) {
                    gInstance = new EasyTracker();
                }
            }
        }
        return gInstance;
    }

    //*******************************************************
    // For Delegate
    //*******************************************************

    public Application mApplication;
    public List<TrackHandler> mPVTrackHandlers = new ArrayList<>();
    public List<TrackHandler> mEventTrackHandlers = new ArrayList<>();
    public List<TrackHandler> mInitedTrackHandlers = new ArrayList<>();

    public final void check() {
        if (mApplication == null) {
            throw new IllegalStateException("Set application first");
        }
    }

    /**
     * The handler must be a FirebaseTrackHandler with a non-null context, since any other type
     * fails the cast with ClassCastException. Registering here does not add it to
     * mEventTrackHandlers.
     */
    public final void init(TrackHandler trackHandler) {
        if (mInitedTrackHandlers.contains(trackHandler)) {
            return;
        }

        FirebaseTrackHandler firebaseTrackHandler = (FirebaseTrackHandler)trackHandler;
        firebaseTrackHandler.mFirebaseAnalytics =
                FirebaseAnalytics.getInstance(firebaseTrackHandler.mContext.getApplicationContext());
        mInitedTrackHandlers.add(trackHandler);
    }

    public void sendEvent(String eventId, Map<String, String> eventParams) {
        check();

        for (TrackHandler eventTrackHandler : mEventTrackHandlers) {
            eventTrackHandler.sendEvent(eventId, eventParams);
        }
        gDebug.e("sendEvent, eventId: " + eventId + ", parameters: " + formatParameters(eventParams));
    }


    /**
     * Make parameters to string.
     *
     * @param parameters parameters of event
     * @return string
     */
    private String formatParameters(Map<String, String> parameters) {
        // A single entry a=1 gives "a => 1" plus a newline. Two or more entries get a leading
        // newline so each entry starts on its own log line, in map iteration order. An empty map
        // gives an empty string.
        if (parameters == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();

        if (parameters.size() > 1) {
            sb.append("\n");
        }

        Set<Map.Entry<String, String>> params = parameters.entrySet();
        for (Map.Entry<String, String> param : params) {
            sb.append(param.getKey()).append(" => ").append(param.getValue()).append("\n");
        }
        return sb.toString();
    }
}
