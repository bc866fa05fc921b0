/*
 * Gives track handlers default activity-lifecycle reporting. Creation and start become page-view
 * events sent through the subclass's sendEvent, while stop, pause and resume do nothing unless
 * overridden.
 */
package com.welvelix.common.track.handler;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTrackHandler implements TrackHandler {

    public void activityCreate(Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("view_name", activity.getClass().getName());
        params.put("view_simple_name", activity.getClass().getSimpleName());
        // Unlike activityStart, this sends both names without checking them for empty values.
        sendEvent("page_view_create", params);
    }

    public void activityStart(final Activity activity) {
        String viewName = activity.getClass().getName();
        String viewSimpleName = activity.getClass().getSimpleName();
        // 不统计全名为空的Activity，因为会统计不到任何信息
        if (!TextUtils.isEmpty(viewName)) {
            Map<String, String> params = new HashMap<>();
            params.put("view_name", viewName);
            // Anonymous activity classes have an empty simple name, so for them only view_name is
            // sent.
            if (!TextUtils.isEmpty(viewSimpleName)) {
                params.put("view_simple_name", viewSimpleName);
            }
            sendEvent("page_view", params);
        }
    }

    public void activityStop(Activity activity) {

    }

    public void activityPause(Activity activity) {

    }

    public void activityResume(Activity activity) {

    }
}
