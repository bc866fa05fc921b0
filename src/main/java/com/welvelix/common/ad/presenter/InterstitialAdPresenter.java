/*
 * Interstitial form of the load-and-show presenter, accepting only InterstitialAdProvider
 * instances. Each one gets a callback that relays loaded, clicked, failed and impression events
 * into the base inner callback, where fallback and tracking happen. Close events skip the inner
 * callback and go straight to the presenter callback. showAd casts to the interstitial type and
 * asks it to show, and destroy drops the callback before the base destroys the providers.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.callback.InterstitialAdCallback;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.provider.callback.InterstitialAdProviderCallback;

public class InterstitialAdPresenter extends LoadAndShowAdPresenter<InterstitialAdCallback> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    /**
     * Replaced each time setAdProviderCallback runs, so it holds the most recently attached
     * callback.
     */
    public InterstitialAdProviderCallback mCallback;

    public InterstitialAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        super(context, presenterEntity, adProviders);
    }

    @Override
    public boolean doesRecognize(AdProvider adProvider) {
        return adProvider instanceof InterstitialAdProvider;
    }

    @Override
    public boolean setAdProviderCallback(AdProvider adProvider) {
        // Returning false makes loadAdOfIndex skip this provider.
        if (!doesRecognize(adProvider)) {
            gDebug.d("Unrecognized adProvider, adProvider: " + adProvider);
            return false;
        }
        // A fresh callback per attachment. Events reach the waterfall only while
        // mAdLoadInnerCallback is set, that is, after loadAd and before destroy.
        mCallback = new InterstitialAdProviderCallback() {
            @Override
            public void onAdLoaded() {
                gDebug.d(mAdPresenterEntity + " loaded");
                if (mAdLoadInnerCallback != null) {
                    mAdLoadInnerCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                gDebug.d(mAdPresenterEntity + " clicked");
                if (mAdLoadInnerCallback != null) {
                    mAdLoadInnerCallback.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                gDebug.d(mAdPresenterEntity + " closed");
                if (mAdCallback != null) {
                    mAdCallback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                gDebug.d(mAdPresenterEntity + " failed to load");
                if (mAdLoadInnerCallback != null) {
                    mAdLoadInnerCallback.onAdFailedToLoad();
                }
            }

            @Override
            public void onAdImpression() {
                gDebug.d("onAdImpression, presenter" + mAdPresenterEntity);
                if (mAdLoadInnerCallback != null) {
                    mAdLoadInnerCallback.onAdImpression();
                }
            }
        };

        InterstitialAdProvider interstitialAdProvider = (InterstitialAdProvider) adProvider;
        interstitialAdProvider.setCallback(mCallback);
        return true;
    }

    @Override
    public void showAd(Context context, AdProvider adProvider) {
        // Unrecognized providers are ignored without any callback.
        if (!doesRecognize(adProvider)) {
            gDebug.d("Unrecognized adProvider, adProvider: " + adProvider);
            return;
        }
        InterstitialAdProvider interstitialAdProvider = (InterstitialAdProvider) adProvider;
        interstitialAdProvider.showAd(context);
    }

    @Override
    public void destroy(Context context) {
        // Cleared before the base destroys the providers.
        mCallback = null;
        super.destroy(context);
    }
}
