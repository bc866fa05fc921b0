package dev.seltadex.apps.anexplorer.fragment;

import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.BaseActivity;

/**
 * The gallery app the image list recommends: opened when installed, else its store page.
 */
public class GalleryHomeActivity {
    public static final String GALLERY_PACKAGE = "dv.gallery.photos.album.photoeditor.fotos";

    public static void show(BaseActivity activity, boolean toInstalled) {
        if (toInstalled && AndroidUtils.isAppInstalled(activity, GALLERY_PACKAGE)) {
            AndroidUtils.openApp(activity, GALLERY_PACKAGE);
        } else {
            CommonUtils.goToMarket(activity, GALLERY_PACKAGE, "EzFileExplorer", null, "Image", true);
        }
    }
}
