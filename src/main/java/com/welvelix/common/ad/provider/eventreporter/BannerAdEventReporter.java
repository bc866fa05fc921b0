/*
 * Banner reporter marker type that adds nothing to AdEventReporter's events.
 */
package com.welvelix.common.ad.provider.eventreporter;

public interface BannerAdEventReporter extends AdEventReporter{
}
