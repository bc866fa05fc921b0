package com.welvelix.common.ad.presenter.callback;

public interface AdCallback {

    void onAdImpression();

    void onAdLoaded(String adUnit);

    void onAdShown();

    void onAdClicked();

    void onAdError();
}
