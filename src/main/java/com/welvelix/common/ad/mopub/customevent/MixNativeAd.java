/*
 * Gives MoPub a native ad object that keeps a reference to its MixNativeCustomEvent and lets
 * callers report impressions and clicks through BaseNativeAd's notify methods. prepare, clear and
 * destroy do nothing.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.view.View;

import androidx.annotation.NonNull;

import com.mopub.nativeads.BaseNativeAd;

public class MixNativeAd extends BaseNativeAd {

    public MixNativeCustomEvent mMixNativeCustomEvent;

    public MixNativeAd(MixNativeCustomEvent mixNativeCustomEvent) {
        mMixNativeCustomEvent = mixNativeCustomEvent;
    }

    @Override
    public void prepare(@NonNull View view) {

    }

    @Override
    public void clear(@NonNull View view) {

    }

    @Override
    public void destroy() {

    }

    public void sendAdImpression() {
        notifyAdImpressed();
    }

    public void sendAdClicked() {
        notifyAdClicked();
    }

}
