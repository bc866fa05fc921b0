/*
 * Native ad callback whose load event delivers the loaded NativeAdData, plus a click event.
 */
package com.welvelix.common.ad.provider.callback;

import com.welvelix.common.ad.provider.model.NativeAdData;

public interface NativeAdProvideCallback extends AdProviderCallback {

    void onAdLoaded(NativeAdData nativeAdData);

    void onAdClicked();
}
