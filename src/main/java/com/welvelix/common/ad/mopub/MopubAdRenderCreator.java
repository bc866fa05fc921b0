/*
 * Lets subclasses build a MoPub native renderer from a layout id, a ViewBinder builder and the
 * provider's view ids.
 */
package com.welvelix.common.ad.mopub;

import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.welvelix.common.ad.model.ViewIdsForAdProvider;

public abstract class MopubAdRenderCreator {

    public abstract MoPubAdRenderer create(int layoutId, ViewBinder.Builder builder, ViewIdsForAdProvider viewIdsForAdProvider);

}
