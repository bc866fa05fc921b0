package dev.seltadex.apps.anexplorer.event;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

/**
 * Posted when a create-directory task ends; documentInfo is the new folder, null on failure.
 */
public class CreateDirectoryEvent {
    public final boolean succeed;
    public final DocumentInfo documentInfo;

    public CreateDirectoryEvent(boolean succeed, DocumentInfo documentInfo) {
        this.succeed = succeed;
        this.documentInfo = documentInfo;
    }
}
