/*
 * Base ad callback reporting an impression or a failed load.
 */
package com.welvelix.common.ad.provider.callback;

public interface AdProviderCallback {

    void onAdImpression();

    void onAdFailedToLoad();
}
