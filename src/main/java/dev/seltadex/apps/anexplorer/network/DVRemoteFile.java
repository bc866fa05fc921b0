/*
 * Holds the name, directory flag, modification time and size of one entry in a remote directory
 * listing as public fields.
 */
package dev.seltadex.apps.anexplorer.network;

/**
 * One entry of a remote directory listing.
 */
public class DVRemoteFile {
    public String name;
    public boolean isDirectory;
    public long lastModified;
    public long size;

    public DVRemoteFile(String name, boolean isDirectory, long lastModified, long size) {
        this.name = name;
        this.isDirectory = isDirectory;
        this.lastModified = lastModified;
        this.size = size;
    }
}
