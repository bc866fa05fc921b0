/*
 * A footer that also carries the icon resource and message that its row shows.
 */
package dev.seltadex.apps.anexplorer.directory;

public class MessageFooter extends Footer {
    public MessageFooter(DocumentsAdapter.Environment environment, int itemViewType, int icon, String message) {
        super(itemViewType);
        mIcon = icon;
        mMessage = message;
    }
}
