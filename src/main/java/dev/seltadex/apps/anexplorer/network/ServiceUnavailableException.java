/*
 * Checked exception that wraps the cause when a remote service can't be reached.
 */
package dev.seltadex.apps.anexplorer.network;

public class ServiceUnavailableException extends Exception {
    public ServiceUnavailableException(Throwable throwable) {
        super(throwable);
    }
}
