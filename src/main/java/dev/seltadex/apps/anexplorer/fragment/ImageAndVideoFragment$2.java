package dev.seltadex.apps.anexplorer.fragment;

import dev.seltadex.apps.anexplorer.directory.ImageAndVideoAdapter;

/**
 * The header buttons' listener of the image list: the adapter reaches the fragment through
 * this$0 to store the dismissal and hide the header.
 */
public class ImageAndVideoFragment$2 implements ImageAndVideoAdapter.HeaderButtonClickListener {
    public final ImageAndVideoFragment this$0;

    public ImageAndVideoFragment$2(ImageAndVideoFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(boolean toInstalled) {
        GalleryHomeActivity.show(this$0.mActivity, toInstalled);
    }
}
