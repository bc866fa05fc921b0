package com.welvelix.common.ad.resourceload;

import com.welvelix.common.ad.config.AdResourceType;

public interface AdResourceLoader {

    interface AdResourcePreloadResultCallback {
        void onSuccess(String url, AdResourceType adResourceType);

        void onFailed(String url, AdResourceType adResourceType);
    }
}
