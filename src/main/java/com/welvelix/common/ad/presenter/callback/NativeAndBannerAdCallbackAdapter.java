/*
 * Gives every ad callback an empty body, so native or banner listeners override only the events
 * they handle.
 */
package com.welvelix.common.ad.presenter.callback;

public class NativeAndBannerAdCallbackAdapter implements AdCallback {
    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdLoaded(String adType) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdError() {

    }
}
