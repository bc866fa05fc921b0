/*
 * Implements every interstitial callback as an empty method, so a listener can subclass it and
 * override only the events it needs.
 */
package com.welvelix.common.ad.presenter.callback;

public class InterstitialAdCallbackAdapter implements InterstitialAdCallback {

    @Override
    public void onAdClosed () {
    }


    @Override
    public void onAdImpression () {
    }

    @Override
    public void onAdLoaded (String adType) {
    }

    @Override
    public void onAdShown () {

    }

    @Override
    public void onAdClicked () {

    }

    @Override
    public void onAdError () {

    }

}
