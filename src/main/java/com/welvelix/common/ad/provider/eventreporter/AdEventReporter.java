/*
 * Reports an ad's lifecycle events: loading start, load success, load failure with a message,
 * shown, impression and click.
 */
package com.welvelix.common.ad.provider.eventreporter;

public interface AdEventReporter {

    /**
     * 请求广告开始
     */
    void onAdLoading();

    /**
     * 请求广告加载成功
     */
    void onAdLoaded();

    /**
     * 请求广告加载失败
     */
    void onAdFailedToLoad(String errorMsg);

    void onAdShown();

    void onAdImpression();

    void onAdClicked();
}
