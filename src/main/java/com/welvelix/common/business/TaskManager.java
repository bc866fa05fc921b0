/*
 * Lazily created shared registry that maps task ids to weak references of running tasks;
 * ManagedAsyncTask adds an entry before execution and removes it afterwards. The weak references
 * do not keep finished tasks reachable.
 */
package com.welvelix.common.business;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TaskManager {
    public static TaskManager gInstance;

    public Map<String,WeakReference<ManagedTask>> mManagedTasks;

    public TaskManager(){
        mManagedTasks = new HashMap<>();
    }

    public static TaskManager getInstance() {
        if(gInstance == null) {
            synchronized (TaskManager.class) {
                if(gInstance == null) {
                    gInstance = new TaskManager();
                }
            }
        }
        return gInstance;
    }
}
