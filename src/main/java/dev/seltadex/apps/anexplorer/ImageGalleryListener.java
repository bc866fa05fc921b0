package dev.seltadex.apps.anexplorer;

import androidx.appcompat.widget.Toolbar;

import dev.seltadex.apps.anexplorer.adapter.ImageGalleryPagerAdapter;

/**
 * Keeps the activity so the animator listeners can update its mIsHide flag.
 */
public class ImageGalleryListener implements ImageGalleryPagerAdapter.ImageGalleryPagerAdapterListener {
    public final ImageBrowserActivity activity;
    public ImageGalleryListener(ImageBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on the image slides the toolbar out of the screen, or back when it is hidden.
     */
    @Override
    public void onImageClick() {
        final Toolbar toolbar = activity.mToolbar;
        if (activity.mIsHide) {
            toolbar.animate().translationY(0).setListener(new ShowControlsAnimatorListener(this));
        } else {
            toolbar.animate().translationY(-toolbar.getBottom()).setListener(new HideControlsAnimatorListener(this));
        }
    }
}
