/*
 * Concrete general native placement whose only contribution is selecting layout variant 2;
 * inflation, binding and click handling all come from the native base.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;

import com.welvelix.common.ad.R;

public class GeneralNativeAdPlacement2 extends BaseGeneralNativeAdPlacement {
    public GeneralNativeAdPlacement2(Context context, String placementName) {
        super(context, placementName);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_ads_general_native_placement_2;
    }


}
