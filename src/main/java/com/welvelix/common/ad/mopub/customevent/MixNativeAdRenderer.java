/*
 * Is the MoPub renderer paired with MixNativeAd. supports accepts only MixNativeAd instances,
 * createAdView returns null and renderAdView only casts the ad, so this renderer supplies no view
 * content.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;

public class MixNativeAdRenderer implements MoPubAdRenderer {

    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        return null;
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull BaseNativeAd baseNativeAd) {
        MixNativeAd mixNativeAd = (MixNativeAd)baseNativeAd;
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd baseNativeAd) {
        // MoPub calls supports to match a renderer to an ad, and the instanceof check also guards
        // the cast in renderAdView.
        return baseNativeAd instanceof MixNativeAd;
    }
}
