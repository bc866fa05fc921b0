/*
 * Serves a banner-slot ad through the Mobile Ads NativeExpressAdView. Each loadAd call discards
 * any previous view, creates a new one for mAdUnitId sized by mAdSize, and forwards its load,
 * failure, open and impression callbacks to mEventReporter. getAdView hands the current view to
 * the caller for placement. destroy tears the view down and marks the provider destroyed, after
 * which loadAd only logs and returns.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

public class AdmobNativeBannerAdProvider extends BannerAdProvider {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdUnitId;

    /**
     * Fixed by the constructor and applied to every new view.
     */
    public AdSize mAdSize;
    public NativeExpressAdView mAdView;

    public AdmobNativeBannerAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId, AdSize adSize) {
        super(context, adProviderEntity);
        mAdUnitId  = adUnitId;
        mAdSize = adSize;
    }

    @Override
    public String getAdType() {
        return "NativeBanner";
    }

    @Override
    public boolean isAdCloseable() {
        return false;
    }

    @Override
    public void loadAd(Context context) {
        // Once destroy has run, the provider cannot load again.
        if (mIsDestroyed) {
            gDebug.w("Provider is destroyed, loadAd:" + mAdProviderEntity);
            return;
        }

        gDebug.d("");

        // The old view's listener is detached before it is destroyed, so it cannot report events
        // while the new request is running.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            mAdView.destroy();
        }
        mAdView = new NativeExpressAdView(mAppContext);
        mAdView.setAdUnitId(mAdUnitId);
        mAdView.setAdSize(mAdSize);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                gDebug.d("onAdLoaded, " + mAdProviderEntity);
                mEventReporter.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                gDebug.w("Failed to load Admob ads, errorCode:" + errorCode + ", " + mAdProviderEntity);
                mEventReporter.onAdFailedToLoad("ErrorCode: " + errorCode);
            }

            // An opened ad is reported as a click, because this listener does not forward
            // onAdClicked.
            @Override
            public void onAdOpened() {
                gDebug.d("onAdOpened, " + mAdProviderEntity);
                mEventReporter.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                gDebug.v("==> onAdImpression, " + mAdProviderEntity);
                mEventReporter.onAdImpression();
            }
        };

        mAdView.setAdListener(adListener);

        // An exception from loadAd is reported as a load failure carrying its message, and
        // onAdLoading is reported only if loadAd returned normally.
        try {
            mAdView.loadAd(new AdRequest.Builder().build());
            mEventReporter.onAdLoading();
        } catch (Exception e) {
            gDebug.e(e);
            mEventReporter.onAdFailedToLoad("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public void destroy(Context context) {
        if (mAdView != null) {
            mAdView.setAdListener(null);
            mAdView.destroy();
            mAdView = null;
        }
        // Resets the request timeout state and drops the callback here directly instead of calling
        // super.destroy.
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
    public View getAdView() {
        // Null before the first loadAd and after destroy.
        return mAdView;
    }
}
