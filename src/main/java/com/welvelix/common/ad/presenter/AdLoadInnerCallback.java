/*
 * Events that a provider callback relays up into a presenter's loading logic.
 */
package com.welvelix.common.ad.presenter;

/**
 * AdProviderCallback - Presenter callback
 */
public interface AdLoadInnerCallback {

    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdShown();

    void onAdImpression();

    void onAdClicked();

    void onAdRejected();
}
