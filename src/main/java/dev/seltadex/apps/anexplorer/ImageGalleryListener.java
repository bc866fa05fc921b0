package dev.seltadex.apps.anexplorer;

import dev.seltadex.apps.anexplorer.adapter.ImageGalleryPagerAdapter;

/**
 * Keeps the activity so the animator listeners can update its mIsHide flag.
 */
public class ImageGalleryListener implements ImageGalleryPagerAdapter.ImageGalleryPagerAdapterListener {
    public final ImageBrowserActivity activity;
    public ImageGalleryListener(ImageBrowserActivity activity) {
        this.activity = activity;
    }
}
