/*
 * Decides, per resource type, whether an ad resource should be preloaded.
 */
package com.welvelix.common.ad.provider.callback;

import com.welvelix.common.ad.config.AdResourceType;

public interface AdResourcePreloadConfig {

    boolean needPreload(AdResourceType adResourceType);
}
