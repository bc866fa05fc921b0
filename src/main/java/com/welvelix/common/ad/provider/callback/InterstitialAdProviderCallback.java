/*
 * Interstitial callback that adds a close event to the load-and-show events.
 */
package com.welvelix.common.ad.provider.callback;

public interface InterstitialAdProviderCallback extends LoadAndShowAdProviderCallback {

    void onAdClosed();
}
