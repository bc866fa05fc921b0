/*
 * Empty marker interface with no methods for implementers to provide.
 */
package com.welvelix.common;

public interface IAsyncTaskRetainable {
}
