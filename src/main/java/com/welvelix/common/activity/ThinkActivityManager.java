/*
 * Lazily created, shared registry of live ThinkActivity instances. Each instance adds itself in
 * onCreate and removes itself in onDestroy, so the set reflects activities currently between those
 * calls.
 */
package com.welvelix.common.activity;

import java.util.HashSet;
import java.util.Set;

public class ThinkActivityManager {
    public Set<ThinkActivity> mActivities;
    public static volatile ThinkActivityManager gInstance;

    public ThinkActivityManager() {
        mActivities = new HashSet<>(4);
    }

    public static ThinkActivityManager getInstance() {
        if (gInstance == null) {
            synchronized (ThinkActivityManager.class) {
                if (gInstance == null) {
                    gInstance = new ThinkActivityManager();
                }
            }
        }
        return gInstance;
    }
}
