/*
 * Rewarded video reporter that reuses InterstitialAdEventReporter's events without adding any.
 */
package com.welvelix.common.ad.provider.eventreporter;

public interface RewardedVideoAdEventReporter extends InterstitialAdEventReporter {
}
