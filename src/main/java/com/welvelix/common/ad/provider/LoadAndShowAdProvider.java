/*
 * Base for ads that are loaded first and shown later. Its reporter arms the request timer on
 * loading. On a load that arrives before the timeout, it stops the timer, stamps
 * mLastAdLoadedTime, tracks the request time and notifies the callback. isAdLoaded and the final
 * isLoadedDataTimeout both read that stamp, so a cached ad expires a configured period after it
 * loaded, or after the subclass default when none is set.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.callback.LoadAndShowAdProviderCallback;
import com.welvelix.common.ad.provider.eventreporter.AdEventReporter;

/**
 * Call after onAdLoaded() returned, isAdLoaded() will return true.
 */
public abstract class LoadAndShowAdProvider<Callback extends LoadAndShowAdProviderCallback, EventReporter extends AdEventReporter>
        extends BaseAdProvider<Callback, EventReporter> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Fetch start from elapsedRealtime, used only to compute the request time.
     */
    public long mAdFetchBeginTime;
    /**
     * Zero until the first successful load; any positive stamp counts as loaded.
     */
    public long mLastAdLoadedTime;

    public LoadAndShowAdProvider(Context context, AdProviderEntity adProviderEntity) {
        super(context, adProviderEntity);
    }

    @Override
    public void destroy(Context context) {
        stopRequestTimeoutTimer();
        mIsDestroyed = true;
        mAdProviderCallback = null;
        mIsRequestTimeout = false;
    }

    public abstract void showAd(Context context);

    public boolean isAdLoaded() {
        return mLastAdLoadedTime > 0;
    }

    @Override
    public final boolean isLoadedDataTimeout() {
        // With nothing loaded yet, the cache counts as expired.
        if (!isAdLoaded()) {
            return true;
        }

        long intervalTime = SystemClock.elapsedRealtime() - mLastAdLoadedTime;
        long timeoutPeriod = AdConfigController.getInstance().getPreloadTimeoutPeriod(mAdProviderEntity);
        if (timeoutPeriod <= 0) {
            timeoutPeriod = getDefaultCacheTimeoutPeriod();
            gDebug.d("timeoutPeriod is 0, use the default value:" + timeoutPeriod);
        } else {
            gDebug.d("timeoutPeriod is " + timeoutPeriod);
        }

        // Example: a period of 3,600,000 ms and an ad loaded 30 minutes ago give an interval of
        // 1,800,000, inside the window, so the result is false; a negative interval also returns
        // true.
        return !(intervalTime >= 0 && intervalTime <= timeoutPeriod);
    }

    public abstract long getDefaultCacheTimeoutPeriod();

    public class LoadAndShowAdEventReporterImpl implements AdEventReporter {

        @Override
        public void onAdLoading() {
            mAdFetchBeginTime = SystemClock.elapsedRealtime();
            startRequestTimeoutTimer();

            trackAdRequest();
        }

        @Override
        public void onAdLoaded() {
            // Late loads after the timer fired are dropped because the callback already got a
            // failure; mLastAdLoadedTime then stays unchanged.
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            stopRequestTimeoutTimer();

            trackAdLoaded();

            // Stamped before the callback, so isAdLoaded is already true when onAdLoaded reaches
            // the caller.
            mLastAdLoadedTime = SystemClock.elapsedRealtime();

            if (mAdFetchBeginTime > 0) {
                // Both stamps come from the same clock: a load at 12,500 and a fetch start at
                // 9,000 give 3500 ms, tracked as section "3 ~ 4".
                long requestTime = mLastAdLoadedTime - mAdFetchBeginTime;
                if (requestTime > 0) {
                    trackRequestTime(requestTime);
                }
            }

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdLoaded();
            }
        }

        @Override
        public void onAdShown() {
            // Shown and impression events are tracked even after a timeout, with no flag check.
            trackAdShow();
        }

        @Override
        public void onAdImpression() {
            trackAdImpression();

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdImpression();
            }
        }

        @Override
        public void onAdClicked() {
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdClicked();
            }

            trackAdClicked();
        }

        @Override
        public void onAdFailedToLoad(String error) {
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            stopRequestTimeoutTimer();
            trackAd("ad_provider_error", error);

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdFailedToLoad();
            }
        }
    }

}
