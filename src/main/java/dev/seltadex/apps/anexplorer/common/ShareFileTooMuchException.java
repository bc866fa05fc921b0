/*
 * Checked exception with no message or cause; callers must catch or declare it.
 */
package dev.seltadex.apps.anexplorer.common;

public class ShareFileTooMuchException extends Exception {
    public ShareFileTooMuchException() {
        super();
    }
}
