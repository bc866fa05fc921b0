/*
 * Only a static initializer runs here, doing a ThLog lookup whose result is discarded.
 */
package com.welvelix.common;

public class ThreadPoolTasksExecutor {
    static {
        ThLog.fromClass(ThreadPoolTasksExecutor.class);
    }
}
