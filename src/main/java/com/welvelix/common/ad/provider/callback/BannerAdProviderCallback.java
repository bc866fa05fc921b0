/*
 * Banner ad callback adding loaded and clicked events to the base impression and failure events.
 */
package com.welvelix.common.ad.provider.callback;

public interface BannerAdProviderCallback extends AdProviderCallback {
    void onAdLoaded();

    void onAdClicked();
}
