/*
 * Loads and shows a full-screen Admob interstitial through PublisherInterstitialAd. loadAd must
 * run before showAd: it creates a new ad object for the stored unit id, attaches a listener that
 * forwards SDK callbacks to mEventReporter, and sends the request. showAd and isAdLoaded then
 * check the SDK's loaded state. destroy detaches the listener and hands the remaining cleanup to
 * the base class.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;

public class AdmobInterstitialAdProvider extends InterstitialAdProvider {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdUnitId;
    public PublisherInterstitialAd mPublisherInterstitialAd;
    public AdListener mAdListener;

    public AdmobInterstitialAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        mAdUnitId = adUnitId;
    }

    @Override
    public void showAd(Context context) {
        gDebug.d("showAd, provider entity: " + mAdProviderEntity + ", ad unit id:" + mAdUnitId);
        // Calling show before the ad has loaded, or after destroy, is only logged, and no event is
        // reported.
        if (mPublisherInterstitialAd != null && mPublisherInterstitialAd.isLoaded()) {
            mPublisherInterstitialAd.show();
            // onAdShown is reported right after show() is called, not from an SDK callback.
            mEventReporter.onAdShown();
        } else {
            gDebug.d("InterstitialAd is not loaded, cancel showing");
        }
    }

    @Override
    public boolean isAdLoaded() {
        return mPublisherInterstitialAd != null && mPublisherInterstitialAd.isLoaded();
    }

    @Override
    public void loadAd(Context context) {
        gDebug.d("loadAd, provider entity: " + mAdProviderEntity + ", ad unit id:" + mAdUnitId);
        try {
            // A new ad object is created on every call, built on mAppContext rather than on the
            // context argument.
            mPublisherInterstitialAd = new PublisherInterstitialAd(mAppContext);
            mPublisherInterstitialAd.setAdUnitId(mAdUnitId);

            mAdListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    gDebug.d("==> onAdClosed, " + mAdProviderEntity);
                    mEventReporter.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    gDebug.d("==> onAdFailedToLoad " + mAdProviderEntity + ", errorCode:" + errorCode);
                    mEventReporter.onAdFailedToLoad("Error code: " + errorCode);
                }

                @Override
                public void onAdImpression() {
                    gDebug.d("==> onAdImpression, " + mAdProviderEntity);
                    mEventReporter.onAdImpression();
                }

                // Leaving the app is reported as the click; onAdOpened only logs.
                @Override
                public void onAdLeftApplication() {
                    gDebug.d("==> onAdLeftApplication " + mAdProviderEntity + " and it is clicked.");
                    mEventReporter.onAdClicked();
                }

                @Override
                public void onAdLoaded() {
                    gDebug.d("==> onAdLoaded, " + mAdProviderEntity);
                    mEventReporter.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    gDebug.d("==> onAdOpened " + mAdProviderEntity);
                }
            };

            mPublisherInterstitialAd.setAdListener(mAdListener);

            mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());

            mEventReporter.onAdLoading();
        } catch (Exception e) {
            gDebug.e(e);
            mEventReporter.onAdFailedToLoad("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        if (mPublisherInterstitialAd != null) {
            mPublisherInterstitialAd.setAdListener(null);
            mPublisherInterstitialAd = null;
        }

        mAdListener = null;
        // The base destroy runs last, after this class has released the ad object and its
        // listener.
        super.destroy(context);
    }

    @Override
    public long getDefaultCacheTimeoutPeriod() {
        // Default cache timeout of one hour: 60 × 60 × 1000 = 3,600,000 ms.
        return 60 * 60 * 1000;
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }
}
