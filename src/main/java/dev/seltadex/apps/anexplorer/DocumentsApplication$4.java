package dev.seltadex.apps.anexplorer;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvelix.common.ad.config.AdResourceType;
import com.welvelix.common.ad.resourceload.AdResourceLoader;

/**
 * The ad resource loader that the application hands to AdController: Glide fetches the ad images
 * into its cache before the ad is shown.
 */
public class DocumentsApplication$4 implements AdResourceLoader {
    public final DocumentsApplication this$0;

    public DocumentsApplication$4(DocumentsApplication application) {
        this.this$0 = application;
    }

    @Override
    public void preload(final String url, final AdResourceType adResourceType, final AdResourcePreloadResultCallback callback) {
        Glide.with(this$0).asDrawable().load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.onFailed(url, adResourceType);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.onSuccess(url, adResourceType);
                return false;
            }
        }).preload();
    }
}
