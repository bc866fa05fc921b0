package dev.seltadex.apps.anexplorer.common;

/**
 * Holder pairing a file path with its MIME type; neither is checked for null.
 */
public class ShareHelper$ShareInfo {
    public String path;
    public String mimeType;

    public ShareHelper$ShareInfo(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }
}
