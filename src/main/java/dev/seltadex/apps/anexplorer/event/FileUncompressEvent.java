package dev.seltadex.apps.anexplorer.event;

/**
 * Posted once for each entry extracted from an archive.
 */
public class FileUncompressEvent {
}
