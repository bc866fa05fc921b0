package dev.seltadex.apps.anexplorer.directory;

/**
 * A row after the documents of a list: its view type, and the message and icon it shows.
 */
public class Footer {
    public final int mItemViewType;
    public String mMessage;
    public int mIcon;

    public Footer(int itemViewType) {
        mItemViewType = itemViewType;
    }
}
