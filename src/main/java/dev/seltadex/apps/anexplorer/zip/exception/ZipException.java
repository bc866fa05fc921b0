package dev.seltadex.apps.anexplorer.zip.exception;

/**
 * zip4j's failure to read an archive, under the app's name.
 */
public class ZipException extends net.lingala.zip4j.exception.ZipException {
    public ZipException(Throwable cause) {
        super(cause);
    }
}
