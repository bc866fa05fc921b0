package com.welvelix.common.ad.provider.callback;

public interface AdResourcePreloadConfig {
}
