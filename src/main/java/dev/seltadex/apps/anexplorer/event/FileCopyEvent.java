package dev.seltadex.apps.anexplorer.event;

import android.net.Uri;

/**
 * Posted once for each file copied, from its source to where it went.
 */
public class FileCopyEvent {
    public final Uri from;
    public final Uri to;

    public FileCopyEvent(Uri from, Uri to) {
        this.from = from;
        this.to = to;
    }
}
