package dev.seltadex.apps.anexplorer;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;

/**
 * Listens to Glide loading an ad image into its view; a failure is logged and the view stays empty.
 */
public class DocumentsApplication$4$2 implements RequestListener<Drawable> {
    public final DocumentsApplication$4 this$1;
    public final String val$url;

    public DocumentsApplication$4$2(DocumentsApplication$4 loader, String url) {
        this.this$1 = loader;
        this.val$url = url;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        AdResourceLoadController.gDebug.e("Failed to load ad resource: " + val$url, e);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
