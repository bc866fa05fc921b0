/*
 * Contract for preloading an ad resource by URL and type. Success or failure is reported through a
 * callback that receives a url and a resource type.
 */
package com.welvelix.common.ad.resourceload;

import com.welvelix.common.ad.config.AdResourceType;

public interface AdResourceLoader {

    void preload(String url, AdResourceType adResourceType, AdResourcePreloadResultCallback callback);

    interface AdResourcePreloadResultCallback {
        void onSuccess(String url, AdResourceType adResourceType);

        void onFailed(String url, AdResourceType adResourceType);
    }
}
