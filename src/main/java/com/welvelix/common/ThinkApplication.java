/*
 * Base Application that stores the locale from getLocale, passes the base context through
 * CommonUtils, and reapplies the locale at startup and on configuration changes. At startup it
 * also installs a StrictMode VM policy built with no options and registers a
 * ThinkActivityLifecycleListener. For each relayed event, that listener calls
 * mActivityLifecycleCallback, which runs EasyTracker's check, hands the activity to each handler
 * in mPVTrackHandlers, logs the event, and then forwards it to the subclass callback. Subclasses
 * customise this by overriding getLocale and getAppActivityLifecycleCallback.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import com.welvelix.common.track.EasyTracker;
import com.welvelix.common.track.handler.TrackHandler;
import com.welvelix.common.util.CommonUtils;

import java.util.Locale;

/**
 * The base class of {@code Application} the user should extend with.
 */
public class ThinkApplication extends Application {
    public ThinkActivityLifecycleListener.ThActivityLifecycleCallback mAppActivityLifecycleCallback;

    /**
     * Each of the five methods follows the same order: check(), then every tracking handler, then
     * the debug log line, and the app-level callback last.
     */
    public final ThinkActivityLifecycleListener.ThActivityLifecycleCallback mActivityLifecycleCallback = new ThinkActivityLifecycleListener.ThActivityLifecycleCallback() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            EasyTracker easyTracker = EasyTracker.getInstance();

            easyTracker.check();
            for (TrackHandler pvTrackHandler : easyTracker.mPVTrackHandlers) {
                pvTrackHandler.activityCreate(activity);
            }
            EasyTracker.gDebug.d("activityCreate, activity: " + activity.getClass().getName());

            // This field is read on every event, so it must be set before events arrive; onCreate
            // sets it before registering the listener.
            if (mAppActivityLifecycleCallback != null) {
                mAppActivityLifecycleCallback.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            EasyTracker easyTracker = EasyTracker.getInstance();

            easyTracker.check();
            for (TrackHandler pvTrackHandler : easyTracker.mPVTrackHandlers) {
                pvTrackHandler.activityStart(activity);
            }
            EasyTracker.gDebug.d("activityStart, activity: " + activity.getClass().getName());

            if (mAppActivityLifecycleCallback != null) {
                mAppActivityLifecycleCallback.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            EasyTracker easyTracker = EasyTracker.getInstance();

            easyTracker.check();
            for (TrackHandler pvTrackHandler : easyTracker.mPVTrackHandlers) {
                pvTrackHandler.activityResume(activity);
            }
            EasyTracker.gDebug.d("activityResume, activity: " + activity.getClass().getName());

            if (mAppActivityLifecycleCallback != null) {
                mAppActivityLifecycleCallback.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            EasyTracker easyTracker = EasyTracker.getInstance();

            easyTracker.check();
            for (TrackHandler pvTrackHandler : easyTracker.mPVTrackHandlers) {
                pvTrackHandler.activityPause(activity);
            }

            EasyTracker.gDebug.d("activityPause, activity: " + activity.getClass().getName());

            if (mAppActivityLifecycleCallback != null) {
                mAppActivityLifecycleCallback.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            EasyTracker easyTracker = EasyTracker.getInstance();

            easyTracker.check();
            for (TrackHandler pvTrackHandler : easyTracker.mPVTrackHandlers) {
                pvTrackHandler.activityStop(activity);
            }
            EasyTracker.gDebug.d("activityStop, activity: " + activity.getClass().getName());

            if (mAppActivityLifecycleCallback != null) {
                mAppActivityLifecycleCallback.onActivityStopped(activity);
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        Locale locale = getLocale();
        // A null locale leaves CommonUtils.gLocale unchanged.
        if (locale != null) {
            CommonUtils.gLocale = locale;
        }
        // The base context passed up is whatever CommonUtils.attachBaseContext returns.
        base = CommonUtils.attachBaseContext(base);

        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first in onCreate, so it is already available when the locale is applied and when
        // any lifecycle event is relayed.
        CommonUtils.gContext = this;

        new Handler();

        CommonUtils.applyLocale(this);

        {
            // A builder with no detect or penalty calls yields a policy that enables no checks,
            // replacing any VM policy set before.
            StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                    .build();
            StrictMode.setVmPolicy(policy);
        }

        {
            // Fetched once here; overriding the getter later has no effect after onCreate.
            mAppActivityLifecycleCallback = getAppActivityLifecycleCallback();

            ThinkActivityLifecycleListener listener = new ThinkActivityLifecycleListener();
            listener.mThActivityLifecycleCallback = mActivityLifecycleCallback;

            registerActivityLifecycleCallbacks(listener);
        }
    }

    /**
     * Called from attachBaseContext, which runs before onCreate, so an override must not rely on
     * anything onCreate sets up.
     */
    public Locale getLocale() {
        return null;
    }

    /**
     * The returned callback receives each relayed event after the tracking handlers have run; null
     * leaves only the tracking.
     */
    public ThinkActivityLifecycleListener.ThActivityLifecycleCallback getAppActivityLifecycleCallback() {
        return null;
    }

}
