/*
 * Loads and shows MoPub full-screen interstitial ads through the InterstitialAdProvider contract.
 * loadAd creates a MoPubInterstitial for the ad unit id, attaches a listener that forwards load,
 * failure, click and dismissal to mEventReporter, then starts the load. showAd displays the
 * interstitial and reports it shown, and isAdLoaded reports MoPub's readiness. destroy detaches
 * and releases the interstitial and resets the base-class request state.
 */
package com.welvelix.common.ad.mopub.provider;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;

/**
 * provider to show/load mopub full screen ad
 * {@link InterstitialAdProvider}
 */
public class MopubInterstitialAdProvider extends InterstitialAdProvider {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdUnitId;
    public MoPubInterstitial mInterstitialAd;

    public MoPubInterstitial.InterstitialAdListener mAdListener;

    public MopubInterstitialAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        mAdUnitId = adUnitId;
    }

    @Override
    public void loadAd(Context context) {
        gDebug.d("loadAd, provider entity: " + mAdProviderEntity + ", ad unit id:" + mAdUnitId);

        // Each load creates a new interstitial from the context passed in and overwrites the
        // field.
        mInterstitialAd = new MoPubInterstitial(context, mAdUnitId);

        mAdListener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                gDebug.d("==> onAdLoaded");
                mEventReporter.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // The null check keeps the log readable when MoPub supplies no error code.
                gDebug.e("==> onError, " + (errorCode != null ? errorCode.toString() : "null"));
                mEventReporter.onAdFailedToLoad("Error code: " + errorCode);
            }

            // onAdShown is reported from showAd, not from this listener event.
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                // Do nothing
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                gDebug.v("==> onAdClicked");
                mEventReporter.onAdClicked();
            }
            
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                gDebug.d("==> onInterstitialDismissed");
                mEventReporter.onAdClosed();
            }
        };

        mInterstitialAd.setInterstitialAdListener(mAdListener);
        mInterstitialAd.load();
        // onAdLoading is reported right after the load request starts.
        mEventReporter.onAdLoading();
    }

    @Override
    public void showAd(Context context) {
        gDebug.d("showAd, provider entity: " + mAdProviderEntity + ", ad unit id:" + mAdUnitId);
        // Before any load, showing does nothing and reports nothing; once an interstitial exists,
        // onAdShown follows the show request whether or not isReady is true.
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mEventReporter.onAdShown();
        }
    }

    @Override
    public boolean isAdLoaded() {
        // False before the first load, after destroy, and until MoPub marks the interstitial
        // ready.
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void destroy(Context context) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setInterstitialAdListener(null);
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        mAdListener = null;
        stopRequestTimeoutTimer();
        mIsDestroyed = true;
        mAdProviderCallback = null;
        mIsRequestTimeout = false;
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public long getDefaultCacheTimeoutPeriod() {
        // A loaded interstitial's default cache period is 30 minutes (1,800,000 ms).
        return 30 * 60 * 1000;
    }

    @Override
    public long getRequestTimeoutInMs() {
        // 60,000 ms request timeout.
        return 60 * 1000;
    }
}
