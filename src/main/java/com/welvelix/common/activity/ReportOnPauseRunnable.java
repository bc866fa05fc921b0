/*
 * Runs later as a deferred check against the shared ActiveActivityManager. If the app is still
 * marked both foreground and paused when it runs, it clears the foreground flag.
 */
package com.welvelix.common.activity;

public class ReportOnPauseRunnable implements Runnable {
    private final ActiveActivityManager activityManager;
    private final Class clazz;
    private final boolean isByScreenOff;

    public ReportOnPauseRunnable(ActiveActivityManager manager, Class clazz, boolean isByScreenOff) {
        this.activityManager = manager;
        this.clazz = clazz;
        this.isByScreenOff = isByScreenOff;
    }

    @Override
    public void run() {
        ActiveActivityManager manager = this.activityManager;
        // Both flags must still hold when this runs. If foreground was already cleared, or paused
        // was reset to false in between, nothing changes.
        if (manager.mForeground) {
            if (manager.mPaused) {
                manager.mForeground = false;
                ActiveActivityManager.AppActiveStateChangeListener listener = manager.mListener;
            }
        }
    }
}
