package dev.seltadex.apps.anexplorer.directory;

import android.view.View;

/**
 * The header row of the image list (the gallery app recommendation).
 */
public class EzGalleryHolder extends BaseHolder {
    public EzGalleryHolder(View itemView) {
        super(itemView);
    }
}
