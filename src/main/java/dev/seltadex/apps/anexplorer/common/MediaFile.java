package dev.seltadex.apps.anexplorer.common;

/**
 * A file that the media store knows, by its path on disk.
 */
public class MediaFile {
    public String path;

    public MediaFile(String path) {
        this.path = path;
    }
}
