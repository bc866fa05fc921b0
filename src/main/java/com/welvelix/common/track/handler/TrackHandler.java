package com.welvelix.common.track.handler;

import android.app.Activity;

import java.util.Map;

/**
 * To handler events track and report to destinations (e.g. Firebase).
 */
public interface TrackHandler {

    void activityCreate(Activity activity);

    void activityStart(Activity activity);

    void activityResume(Activity activity);

    void activityPause(Activity activity);

    void activityStop(Activity activity);

    void sendEvent(String eventId, Map<String, String> params);
}
