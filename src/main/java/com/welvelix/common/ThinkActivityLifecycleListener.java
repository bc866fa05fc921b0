/*
 * Receives platform activity lifecycle events, tracks foreground state in the shared
 * ActiveActivityManager, and relays five of the events to an optional ThActivityLifecycleCallback.
 * A resume marks the app foreground and cancels any pending pause check. A pause schedules a check
 * one second later on the manager's handler, which clears the foreground flag only if no resume
 * came in between. Save-state and destroy events are ignored.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welvelix.common.activity.ActiveActivityManager;

/**
 * Using this class as the ActivityLifecycleCallbacks implementation instead of registering
 * and listening Important Foreground/Background events in individual activity lifecycle functions.
 */
public class ThinkActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public ActiveActivityManager mActivityManager = ActiveActivityManager.getInstance();

    public ThActivityLifecycleCallback mThActivityLifecycleCallback;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mThActivityLifecycleCallback != null) {
            mThActivityLifecycleCallback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mThActivityLifecycleCallback != null) {
            mThActivityLifecycleCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final ActiveActivityManager activityManager = mActivityManager;
        // Clearing mPaused here also stops a check that has already fired from clearing
        // mForeground.
        activityManager.mPaused = false;
        activityManager.mForeground = true;
        if (activityManager.mReportOnPauseRunnable != null) {
            activityManager.mHandler.removeCallbacks(activityManager.mReportOnPauseRunnable);
        }
        if (mThActivityLifecycleCallback != null) {
            mThActivityLifecycleCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final ActiveActivityManager activityManager = mActivityManager;
        activityManager.mPaused = true;
        // Cancels the earlier check so that only the newest pause has one scheduled.
        if (activityManager.mReportOnPauseRunnable != null) {
            activityManager.mHandler.removeCallbacks(activityManager.mReportOnPauseRunnable);
        }
        // Report going to background only if no activity is resumed within 1 second
        activityManager.mReportOnPauseRunnable = new Runnable() {
            @Override
            public void run() {
                if (activityManager.mForeground && activityManager.mPaused) {
                    activityManager.mForeground = false;
                }
            }
        };
        // Example: a pause at 0 ms followed by the next activity's resume at 300 ms cancels this
        // check, so mForeground stays true. With no resume by 1000 ms, it turns false.
        activityManager.mHandler.postDelayed(activityManager.mReportOnPauseRunnable, 1000L);
        if (mThActivityLifecycleCallback != null) {
            mThActivityLifecycleCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mThActivityLifecycleCallback != null) {
            mThActivityLifecycleCallback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ThActivityLifecycleCallback {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);
    }

}
