/*
 * Builds the presenter object for each ad form from a presenter entity and its providers.
 * Subclasses must supply createNativeAdPlacement and may override the other creators.
 * Interstitials get a MixInterstitialAdPresenter, splash presenters get the application context,
 * and native-and-banner presenters first obtain a pair of placements from the AdController
 * singleton.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.util.Pair;

import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.placement.BannerAdPlacement;
import com.welvelix.common.ad.placement.NativeAdPlacement;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.MixInterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;

public abstract class BaseAdPresenterFactory {
    public InterstitialAdPresenter createInterstitialAdPresenter(Context context,
                                                                 AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        return new MixInterstitialAdPresenter(context, adPresenterEntity, adProviders);
    }

    public SplashAdPresenter createSplashAdPresenter(Context context, AdPresenterEntity adPresenterEntity,
                                                     AdProvider[] adProviders) {
        // Passes the application context rather than the caller's, so the splash presenter does
        // not keep the given context such as an Activity.
        return new SplashAdPresenter(context.getApplicationContext(), adPresenterEntity, adProviders);
    }

    public NativeAndBannerAdPresenter createNativeAndBannerAdPresenter(Context context, AdPresenterEntity adPresenterEntity,
                                                                       AdProvider[] adProviders) {
        // pair.first is the native placement and pair.second the banner placement, matching the
        // Pair's declared type order.
        Pair<NativeAdPlacement, BannerAdPlacement> pair = AdController.getInstance().createNativeAndBannerAdPlacement(context, adPresenterEntity);
        return new NativeAndBannerAdPresenter(context, adPresenterEntity, adProviders, pair.first, pair.second);
    }

    public abstract NativeAdPlacement createNativeAdPlacement(Context context, String adPresenterSize);
}
