/*
 * Concrete general native placement whose only contribution is selecting layout variant 3;
 * inflation, binding and click handling all come from the native base.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;

import com.welvelix.common.ad.R;

public class GeneralNativeAdPlacement3 extends BaseGeneralNativeAdPlacement {
    public GeneralNativeAdPlacement3(Context context, String placementName) {
        super(context, placementName);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_ads_general_native_placement_3;
    }

}
