/*
 * Reports ad events, plus the moment an interstitial ad closes.
 */
package com.welvelix.common.ad.provider.eventreporter;

public interface InterstitialAdEventReporter extends AdEventReporter {

    void onAdClosed();
}
