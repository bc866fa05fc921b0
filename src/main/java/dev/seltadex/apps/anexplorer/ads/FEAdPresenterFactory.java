/*
 * Supplies this app's ad presenter factory: its one override makes every native ad placement a
 * GeneralNativeAdPlacement2 for the given context and scene id, and all other behaviour comes from
 * BaseAdPresenterFactory.
 */
package dev.seltadex.apps.anexplorer.ads;

import android.content.Context;

import com.welvelix.common.ad.BaseAdPresenterFactory;
import com.welvelix.common.ad.placement.GeneralNativeAdPlacement2;
import com.welvelix.common.ad.placement.NativeAdPlacement;

public class FEAdPresenterFactory extends BaseAdPresenterFactory {

    @Override
    public NativeAdPlacement createNativeAdPlacement(Context context, String sceneId) {
        return new GeneralNativeAdPlacement2(context, sceneId);
    }
}
