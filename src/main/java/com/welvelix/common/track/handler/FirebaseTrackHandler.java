/*
 * Forwards tracked events to Firebase Analytics, copying the string map into a Bundle and clamping
 * the event name before logging.
 */
package com.welvelix.common.track.handler;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

// 要使用Firebase的同学可以参照这个实现
public class FirebaseTrackHandler extends BaseTrackHandler {

    public FirebaseAnalytics mFirebaseAnalytics;
    public Context mContext;

    public FirebaseTrackHandler(Context context) {
        mContext = context;
    }

    /**
     * 内部方法，被EasyTracker调用
     */
    public void sendEvent(String eventId, Map<String, String> params) {
        // A null map logs the event with a null Bundle, that is, with no parameters.
        Bundle firebaseParams = null;
        if (params != null) {
            firebaseParams = new Bundle();

            Set<Map.Entry<String, String>> paramEntry = params.entrySet();
            for (Map.Entry<String, String> param : paramEntry) {
                firebaseParams.putString(param.getKey(), param.getValue());
            }
        }
        // mFirebaseAnalytics stays null until EasyTracker.init sets it, so this must not run
        // before init.
        mFirebaseAnalytics.logEvent(correctEventName(eventId), firebaseParams);
    }

    /**
     * FireBase 的 Event Name 是有规则的，特地加一个修正的方法
     * <p>
     * 最长长度是40，并且只能包含字母数字字符和下划线（“_”）。 示例名称必须以字母字符开头
     */
    private String correctEventName(String eventName) {
        // Only hyphens are replaced and the length cut, so "page-view" becomes "page_view" and a
        // 45-character name keeps its first 40 characters. A null name passes through unchanged.
        if (eventName != null) {
            // FireBase 的 Event Name 是有规则的
            // 最长长度是40，并且只能包含字母数字字符和下划线（“_”）。 示例名称必须以字母字符开头
            if (eventName.contains("-")) {
                eventName = eventName.replace("-", "_");
            }
            if (eventName.length() > 40) {
                eventName = eventName.substring(0, 40);
            }
        }
        return eventName;
    }

}
