/*
 * Empty marker type under which TaskManager holds weak references to running tasks.
 */
package com.welvelix.common.business;

public interface ManagedTask {
}
