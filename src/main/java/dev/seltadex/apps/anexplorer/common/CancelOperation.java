/*
 * Records cancelled task ids in one static set; the three methods lock on the class, so their
 * adds, checks and removals run one at a time.
 */
package dev.seltadex.apps.anexplorer.common;

import java.util.HashSet;
import java.util.Set;

public class CancelOperation {
    public static Set<String> gTaskIds = new HashSet<>();

    public static synchronized void cancelTask(String taskId) {
        gTaskIds.add(taskId);
    }

    public static synchronized boolean isCancelled(String taskId) {
        return gTaskIds.contains(taskId);
    }

    /**
     * An id stays marked as cancelled until it is removed here, so a reused id would still read as
     * cancelled.
     */
    public static synchronized void removeCancelledTask(String taskId) {
        gTaskIds.remove(taskId);
    }
}
