package dev.seltadex.apps.anexplorer.fragment;

import dev.seltadex.apps.anexplorer.directory.ImageAndVideoAdapter;

/**
 * The header buttons' listener of the image list: the adapter reaches the fragment through
 * mFragment to store the dismissal and hide the header.
 */
public class ImageAndVideoHeaderButtonListener implements ImageAndVideoAdapter.HeaderButtonClickListener {
    public final ImageAndVideoFragment mFragment;

    public ImageAndVideoHeaderButtonListener(ImageAndVideoFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(boolean toInstalled) {
        GalleryHomeActivity.show(mFragment.mActivity, toInstalled);
    }
}
