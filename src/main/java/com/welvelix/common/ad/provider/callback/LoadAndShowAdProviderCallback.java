/*
 * Callback for ads that are loaded and then shown, adding loaded and clicked events.
 */
package com.welvelix.common.ad.provider.callback;

public interface LoadAndShowAdProviderCallback extends AdProviderCallback {

    void onAdLoaded();

    void onAdClicked();
}
