/* Plain stand-in for the MoPub SDK's NativeAd (stubs/): a loaded native ad with the renderer chosen for it; reports impressions and clicks. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    private final BaseNativeAd mBaseNativeAd;
    private final MoPubAdRenderer mAdRenderer;
    private MoPubNativeEventListener mListener;
    private View mAdView;

    NativeAd(BaseNativeAd baseNativeAd, MoPubAdRenderer adRenderer) {
        mBaseNativeAd = baseNativeAd;
        mAdRenderer = adRenderer;
        baseNativeAd.mNativeAd = this;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mListener = listener;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public void destroy() {
        if (mAdView != null) {
            mBaseNativeAd.clear(mAdView);
            mAdView = null;
        }
        mBaseNativeAd.destroy();
        mListener = null;
    }

    /** Makes the ad's view with its renderer, binds the ad into it and lets the ad track it */
    View createAdView(Context context, ViewGroup parent) {
        View adView = mAdRenderer.createAdView(context, parent);
        if (adView == null) {
            return null;
        }
        mAdRenderer.renderAdView(adView, mBaseNativeAd);
        mAdView = adView;
        mBaseNativeAd.prepare(adView);
        return adView;
    }

    void onAdImpressed() {
        if (mListener != null) {
            mListener.onImpression(mAdView);
        }
    }

    void onAdClicked() {
        if (mListener != null) {
            mListener.onClick(mAdView);
        }
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
