/*
 * A footer that carries only its view type, with no message or icon.
 */
package dev.seltadex.apps.anexplorer.directory;

public class LoadingFooter extends Footer {
    public LoadingFooter(DocumentsAdapter.Environment environment, int itemViewType) {
        super(itemViewType);
    }
}
