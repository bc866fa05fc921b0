/* Plain stand-in for the MoPub SDK's CustomEventInterstitial (stubs/): the base of an app's own interstitial source. */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Abstract base that a custom interstitial extends; it reports through the nested listener.
 */
public abstract class CustomEventInterstitial {

    public abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                          Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialImpression();

        void onInterstitialDismissed();
    }
}
