/*
 * Routes ad image loading and preloading through one shared controller, which delegates to the
 * pluggable AdResourceLoader held in mAdResourceLoader. While no loader is set, both entry points
 * only log and return. Preload results arrive later through the supplied callback.
 */
package com.welvelix.common.ad.resourceload;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdResourceType;

import dev.seltadex.apps.anexplorer.DocumentsApplication;

public class AdResourceLoadController {

    public static ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    public static volatile AdResourceLoadController gInstance;

    public AdResourceLoader mAdResourceLoader;

    /**
     * Lazily creates the single instance with double-checked locking. The volatile field ensures
     * other threads see a fully constructed object once it is non-null.
     */
    public static AdResourceLoadController getInstance() {
        if (gInstance == null) {
            synchronized (AdResourceLoadController.class) {
                if (gInstance == null) {
                    gInstance = new AdResourceLoadController();
                }
            }
        }
        return gInstance;
    }

    public void load(ImageView imageView, String url) {
        if (mAdResourceLoader == null) {
            gDebug.d("AdResourcePreloader not set, cancel load: " + url);
            return;
        }
        // Requires the configured loader to be DocumentsApplication.GlideAdResourceLoader; for any
        // other AdResourceLoader the cast throws ClassCastException. Glide takes that loader's
        // application as context, loads at IMMEDIATE priority, and gives the listener the loader
        // and the url.
        DocumentsApplication.GlideAdResourceLoader loader = (DocumentsApplication.GlideAdResourceLoader) mAdResourceLoader;
        Glide.with(loader.mApplication).asDrawable().load(url).priority(Priority.IMMEDIATE)
                .listener(new DocumentsApplication.GlideAdResourceLoader.LoadListener(loader, url)).into(imageView);
    }

    public boolean preload(String url, AdResourceType adResourceType, AdResourceLoader.AdResourcePreloadResultCallback callback) {
        if (mAdResourceLoader == null) {
            gDebug.d("AdResourcePreloader not set, cancel load: " + url);
            return false;
        }
        // Returning true only means the request was handed to the loader; success or failure
        // arrives later through the callback.
        mAdResourceLoader.preload(url, adResourceType, callback);
        return true;
    }
}
