/*
 * Intermediate base for the general native layouts that adds no behaviour and passes
 * postAddToContainer straight to the native parent, so subclasses only supply a layout.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.view.View;

public abstract class BaseGeneralNativeAdPlacement extends BaseNativeAdPlacement {
    public BaseGeneralNativeAdPlacement(Context context, String placementName) {
        super(context, placementName);
    }

    @Override
    public void postAddToContainer(Context context, View adView) {
        super.postAddToContainer(context, adView);
    }

}
