package com.welvelix.common.ad.config;

/**
 * Resources of a native ad that can be preloaded before the ad is reported loaded.
 */
public enum AdResourceType {
    AdIcon,
    AdCoverImage
}
