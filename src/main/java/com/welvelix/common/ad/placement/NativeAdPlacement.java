/*
 * Defines the contract a native ad placement fulfils: a layout id, view setup, data binding, and
 * the id and view bundles handed to the provider. Its postAddToContainer tidies the added ad view.
 * It hides an empty cover container and switches the primary button's flash effect from
 * per-presenter remote config.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvelix.common.ad.AdRemoteConfigHelper;
import com.welvelix.common.ad.R;
import com.welvelix.common.ad.model.ViewIdsForAdProvider;
import com.welvelix.common.ad.model.ViewsForAdProvider;
import com.welvelix.common.ad.provider.model.NativeAdData;
import com.welvelix.common.remoteconfig.ThJSONObject;
import com.welvelix.common.ui.view.FlashButton;

public abstract class NativeAdPlacement extends BaseAdPlacement {

    public NativeAdPlacement(Context context, String placementName) {
        super(context, placementName);
    }

    public abstract int getLayoutResId();

    public abstract void initView(Context context, ViewGroup container);

    public abstract void loadData(final Context context, final NativeAdData nativeAdData);

    public abstract ViewIdsForAdProvider getViewIdsForAdProvider();

    public abstract ViewsForAdProvider getViewsForAdProvider();

    /**
     * Finds views by id inside adView, so it works on any layout that uses those ids.
     */
    @Override
    public void postAddToContainer(Context context, View adView) {
        // Hide coverViewContainer if it's no childViews
        ViewGroup coverViewContainer = adView.findViewById(R.id.fl_cover_view_container);
        if (coverViewContainer != null && coverViewContainer.getChildCount() <= 0) {
            coverViewContainer.setVisibility(View.GONE);
        }

        Button primaryButton = adView.findViewById(R.id.btn_primary);
        // Only a FlashButton is touched. Flash stays off unless the presenter's config has
        // FlashEffect set to yes, and missing config counts as off.
        if (primaryButton instanceof FlashButton) {
            FlashButton flashButton = (FlashButton) primaryButton;
            ThJSONObject jsonObject = AdRemoteConfigHelper.getAdPresenterData(mAdPresenterStr);
            boolean flashEnabled = false;
            if (jsonObject != null) {
                flashEnabled = jsonObject.getBooleanWithYesOrNo("FlashEffect", false);
            }
            flashButton.setFlashEnabled(flashEnabled);
        }
    }
}
