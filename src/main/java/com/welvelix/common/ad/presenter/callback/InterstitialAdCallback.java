/*
 * Extends the shared ad lifecycle listener contract with a closed event.
 */
package com.welvelix.common.ad.presenter.callback;

public interface InterstitialAdCallback extends AdCallback {

    void onAdClosed();
}
