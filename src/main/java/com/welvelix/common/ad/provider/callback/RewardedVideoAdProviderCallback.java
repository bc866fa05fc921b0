/*
 * Rewarded video callback adding a reward event and a close event to the load-and-show events.
 */
package com.welvelix.common.ad.provider.callback;

public interface RewardedVideoAdProviderCallback extends LoadAndShowAdProviderCallback {
    void onRewarded();

    void onAdClosed();
}
