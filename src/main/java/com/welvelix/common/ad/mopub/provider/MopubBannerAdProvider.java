/*
 * Shows MoPub banner ads through the app's BannerAdProvider contract. The constructor maps the
 * requested dp height onto one of four MoPub banner heights. loadAd discards any earlier view,
 * builds a new MoPubView on the application context, and forwards its listener events to
 * mEventReporter. destroy releases the view and resets the base-class request state. Because each
 * load makes a fresh view, getAdView returns the view of the latest load, or null before the first
 * load and after destroy.
 */
package com.welvelix.common.ad.mopub.provider;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdSize;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

/**
 * Banner ad provider which supports Mopub ads.
 */
public class MopubBannerAdProvider extends BannerAdProvider {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdUnitId;
    public MoPubView mAdView;
    /**
     * Chosen once in the constructor and applied to every view that loadAd creates.
     */
    public MoPubView.MoPubAdSize mAdSize;

    public MoPubView.BannerAdListener mAdListener;

    public MopubBannerAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId, AdSize adSize) {
        super(context, adProviderEntity);
        mAdUnitId = adUnitId;
        MoPubView.MoPubAdSize mopubAdSize;
        // Picks the largest MoPub height not above the requested one: 300 dp gives HEIGHT_280, 260
        // gives HEIGHT_250, 100 gives HEIGHT_90, and 60 or a null adSize gives HEIGHT_50. The
        // requested width is not used.
        if (adSize != null) {
            int height = adSize.mHeightInDp;
            if (height >= 280) {
                mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_280;
            } else if (height >= 250) {
                mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_250;
            } else if (height >= 90) {
                mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_90;
            } else {
                mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
            }
        } else {
            mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
        }
        mAdSize = mopubAdSize;
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void loadAd(Context context) {
        // After destroy, loads are only logged and report no events.
        if (mIsDestroyed) {
            gDebug.w("Provider is destroyed, loadAd:" + mAdProviderEntity);
            return;
        }

        // The listener is detached before the old view is destroyed, so the old view's callbacks
        // can't reach the reporter during the new load. A destroy exception is logged and doesn't
        // stop the reload.
        if (mAdView != null) {
            mAdView.setBannerAdListener(null);
            try {
                mAdView.destroy();
            } catch (Exception e) {
                gDebug.w("destroy AdView throw exception", e);
            }
        }
        // Built on mAppContext; the context argument is not used here.
        mAdView = new MoPubView(mAppContext);

        mAdView.setAdUnitId(mAdUnitId);
        mAdView.setAdSize(mAdSize);

        mAdListener = new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                gDebug.d("onAdLoaded");
                mEventReporter.onAdLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                gDebug.d("Failed to load MopubBanner ads, errorCode:" + errorCode);
                mEventReporter.onAdFailedToLoad("Error code: " + errorCode);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                gDebug.d("onBannerClicked");
                mEventReporter.onAdClicked();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                gDebug.d("onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                gDebug.d("onBannerCollapsed");
            }
        };
        mAdView.setBannerAdListener(mAdListener);
        try {
            mAdView.loadAd();
            // onAdLoading is reported only if loadAd returned normally; if it threw, a load
            // failure carrying the exception message is reported instead.
            mEventReporter.onAdLoading();
        } catch (Exception e) {
            gDebug.e(e);
            mEventReporter.onAdFailedToLoad("LoadAd error:" + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        if (mAdView != null) {
            mAdView.setBannerAdListener(null);
            try {
                mAdView.destroy();
            } catch (Exception e) {
                gDebug.w("destroy AdView throw exception", e);
            }
            mAdView = null;
        }
        mAdListener = null;
        // Stopping the timer and clearing the timeout flag leave no pending timeout for this
        // provider after destroy.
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
    public boolean isAdCloseable() {
        return false;
    }

    @Override
    public long getRequestTimeoutInMs() {
        // 60,000 ms request timeout.
        return 60 * 1000;
    }
}
