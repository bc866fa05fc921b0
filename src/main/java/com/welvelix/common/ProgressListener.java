/*
 * Exposes one query, isCancelled, that running work can poll.
 */
package com.welvelix.common;

public interface ProgressListener {
    boolean isCancelled();
}
