/*
 * Native ad reporter marker type with no events beyond AdEventReporter's.
 */
package com.welvelix.common.ad.provider.eventreporter;

public interface NativeAdEventReporter extends AdEventReporter {
}
