/*
 * Lazily creates one shared instance using double-checked locking on a volatile field and forwards
 * throwables to Crashlytics. Loading the class also runs a ThLog lookup whose result is discarded.
 */
package com.welvelix.common;

import com.crashlytics.android.Crashlytics;

public class ThinkCrashlytics {
    static {
        ThLog.fromClass(ThinkCrashlytics.class);
    }

    public static volatile ThinkCrashlytics gInstance;

    public static ThinkCrashlytics getInstance() {
        if (gInstance == null) {
            synchronized (ThinkCrashlytics.class) {
                if (gInstance == null) {
                    gInstance = new ThinkCrashlytics();
                }
            }
        }

        return gInstance;
    }

    public void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

}
