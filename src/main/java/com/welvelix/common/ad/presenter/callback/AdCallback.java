/*
 * Receives ad lifecycle events: loaded with its type, impression, shown, clicked, error.
 */
package com.welvelix.common.ad.presenter.callback;

public interface AdCallback {

    void onAdImpression();

    void onAdLoaded(String adType);

    void onAdShown();

    void onAdClicked();

    void onAdError();
}
