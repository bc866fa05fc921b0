/*
 * Adapts the Mobile Ads rewarded video instance to RewardedVideoAdProvider. loadAd fetches the
 * instance for the given context, attaches a listener that turns SDK callbacks into mEventReporter
 * events and passes rewards to mAdProviderCallback, then starts the request. showAd plays the
 * video only when isAdLoaded reports it ready. destroy releases the instance before the base class
 * cleanup.
 */
package com.welvelix.common.ad.admob.provider;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.RewardedVideoAdProvider;

public class AdmobRewardedVideoAdProvider extends RewardedVideoAdProvider {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdUnitId;

    /**
     * Obtained from MobileAds in loadAd, so it is null until the first load.
     */
    public RewardedVideoAd mRewardedVideoAd;
    public RewardedVideoAdListener mAdListener;

    public AdmobRewardedVideoAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);

        mAdUnitId = adUnitId;
    }

    @Override
    public boolean isAdLoaded() {
        // Returns false before any loadAd call, and otherwise defers to the SDK's own loaded flag.
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }

    @Override
    public void loadAd(Context context) {
        // A non-Activity context is only logged as an error; the load still goes ahead with it.
        if (!(context instanceof Activity)) {
            gDebug.e(" It's important to use an Activity context instead of an Application context when calling MobileAds.getRewardedVideoAdInstance(). If your ad placement is configured for medation, this context is passed to mediation adapters, and several adapters require an Activity context to load ads.");
        }

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // Each load installs a fresh listener on the instance, replacing the one from any earlier
        // load.
        mAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                gDebug.d("==> onRewardedVideoAdLoaded, " + mAdProviderEntity);
                mEventReporter.onAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Opened, started and completed events are only logged; closing, clicks, loads and
                // failures are what reach the reporter.
                gDebug.d("==> onRewardedVideoAdOpened. " + ", " + mAdProviderEntity);
            }

            @Override
            public void onRewardedVideoStarted() {
                gDebug.d("==> onRewardedVideoStarted., " + mAdProviderEntity);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                gDebug.d("==> onRewardedVideoAdClosed., " + mAdProviderEntity);
                mEventReporter.onAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null RewardItem is tolerated in the log message, and the reward is forwarded
                // only when a callback is registered.
                String rewardItemStr = rewardItem == null ? "RewardItem is null" : "Type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount();
                gDebug.d("==> onRewarded. " + mAdProviderEntity + ", " + rewardItemStr);
                if (mAdProviderCallback != null) {
                    mAdProviderCallback.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the application is counted as a click.
                gDebug.d("==> onRewardedVideoAdLeftApplication. It is when ad clicked., " + mAdProviderEntity);
                mEventReporter.onAdClicked();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                gDebug.d("==> onRewardedVideoAdFailedToLoad. ErrorCode: " + errorCode + ", " + mAdProviderEntity);
                mEventReporter.onAdFailedToLoad("ErrorCode: " + errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
                gDebug.d("==> onRewardedVideoCompleted, " + mAdProviderEntity);
            }
        };

        mRewardedVideoAd.setRewardedVideoAdListener(mAdListener);
        // The ad unit id goes with this request, and onAdLoading is reported right after it is
        // issued.
        mRewardedVideoAd.loadAd(mAdUnitId, new AdRequest.Builder().build());
        mEventReporter.onAdLoading();
    }

    @Override
    public void showAd(Context context) {
        gDebug.d("showAd, provider entity: " + mAdProviderEntity + ", ad unit id:" + mAdUnitId);
        // When the ad is not ready, showing only logs; no failure or shown event is reported.
        if (isAdLoaded()) {
            mRewardedVideoAd.show();
            mEventReporter.onAdShown();
        } else {
            gDebug.d("RewardedVideoAd is not loaded, cancel showing");
        }
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public void destroy(Context context) {
        if (mRewardedVideoAd != null) {
            // The instance is released with the context passed to destroy, which may differ from
            // the one given to loadAd.
            mRewardedVideoAd.destroy(context);
        }

        mAdListener = null;

        super.destroy(context);
    }

    @Override
    public long getDefaultCacheTimeoutPeriod() {
        // 30 * 60 * 1000 = 1,800,000 ms, thirty minutes.
        return 30 * 60 * 1000;
    }
}
