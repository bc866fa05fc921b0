/*
 * Shows an Admob banner through a PublisherAdView. loadAd builds a fresh view for the stored unit
 * id and size, wires an AdListener that forwards SDK callbacks to mEventReporter, and starts a
 * request. getAdView exposes that view to the host layout. destroy tears the view down and marks
 * the provider destroyed, after which loadAd does nothing.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

/**
 * Banner 广告
 */
public class AdmobBannerAdProvider extends BannerAdProvider {

    public static final ThLog gDebug = ThLog.createCommonLogger("AdmobBannerAdProvider");

    public String mAdUnitId;
    public AdSize mAdSize;

    public PublisherAdView mAdView;

    public AdListener mAdListener;

    public AdmobBannerAdProvider(Context context, AdProviderEntity adProviderEntity,
                                 String adUnitId, AdSize adSize) {
        super(context, adProviderEntity);
        mAdUnitId = adUnitId;
        mAdSize = adSize;
    }

    @Override
    public void loadAd(Context context) {
        if (mIsDestroyed) {
            gDebug.w("Provider is destroyed, loadAd:" + mAdProviderEntity);
            return;
        }

        // Reloading discards the previous view first. Its listener is detached before destroy, so
        // the old view cannot report events while the new request runs.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            try {
                mAdView.destroy();
            } catch (Exception e) {
                gDebug.w("destroy AdView throw exception", e);
            }
        }

        // The view is built on mAppContext; the context argument to loadAd is not used.
        PublisherAdView adView = new PublisherAdView(mAppContext);
        mAdView = adView;
        adView.setAdUnitId(mAdUnitId);
        adView.setAdSizes(mAdSize);

        mAdListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                gDebug.d("Failed to load Admob ads, ErrorCode: " + errorCode);
                mEventReporter.onAdFailedToLoad("ErrorCode: " + errorCode);
            }

            @Override
            public void onAdImpression() {
                gDebug.d("onAdImpression");
                mEventReporter.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                gDebug.d("onAdLoaded");
                mEventReporter.onAdLoaded();
            }

            // Opening the ad is reported as a click.
            @Override
            public void onAdOpened() {
                gDebug.d("onAdOpened");
                mEventReporter.onAdClicked();
            }
        };

        adView.setAdListener(mAdListener);

        try {
            adView.loadAd(new PublisherAdRequest.Builder().build());
            // onAdLoading is reported only after the request call returns; if loadAd throws, the
            // failure is reported instead and onAdLoading is skipped.
            mEventReporter.onAdLoading();
        } catch (Exception e) {
            gDebug.e(e);
            mEventReporter.onAdFailedToLoad("Exception throws when loadAd. Msg: " + e.getMessage());
        }
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    /**
     * Reports the banner as not closeable in every case.
     */
    @Override
    public boolean isAdCloseable() {
        return false;
    }

    @Override
    public void destroy(Context context) {
        if (mAdView != null) {
            mAdView.setAdListener(null);

            try {
                mAdView.destroy();
            } catch (Exception e) {
                gDebug.w("destroy AdView throw exception", e);
            }

            mAdView = null;
        }

        // Also resets base-class state: the request timeout timer is stopped, the provider
        // callback is dropped and the timeout flag is cleared.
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
}
