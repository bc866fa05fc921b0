/*
 * Keeps one lazily created, shared record of whether the app is in the foreground and paused,
 * along with a Handler and a listener slot that deferred pause checks read.
 */
package com.welvelix.common.activity;

import android.os.Handler;

public class ActiveActivityManager {
    public static volatile ActiveActivityManager gInstance;
    public boolean mForeground;
    public boolean mPaused;
    public Runnable mReportOnPauseRunnable;
    public Handler mHandler;
    public AppActiveStateChangeListener mListener;

    public static ActiveActivityManager getInstance() {
        if (gInstance == null) {
            synchronized (ActiveActivityManager.class) {
                if (gInstance == null) {
                    gInstance = new ActiveActivityManager();
                }
            }
        }

        return gInstance;
    }

    public ActiveActivityManager() {
        mForeground = false;
        mPaused = true;
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call needs a Looper thread.
        mHandler = new Handler();
    }

    public interface AppActiveStateChangeListener {

    }
}
