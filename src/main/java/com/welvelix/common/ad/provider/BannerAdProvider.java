/*
 * Base for banner ad providers: a vendor subclass supplies the view and feeds vendor events into
 * the inner reporter. Loading records the fetch start and arms the request timer from
 * BaseAdProvider, and a load or failure stops it. After the timer fires, load, failure and click
 * events are dropped. Cache freshness is measured from the fetch start, not from the load.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.callback.BannerAdProviderCallback;
import com.welvelix.common.ad.provider.eventreporter.BannerAdEventReporter;

public abstract class BannerAdProvider extends BaseAdProvider<BannerAdProviderCallback, BannerAdEventReporter> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Set by onAdLoading from elapsedRealtime; zero means no fetch has started, which
     * isLoadedDataTimeout treats as expired.
     */
    public long mAdFetchBeginTime;
    /**
     * Cleared at each fetch start and set once a load arrives before the timeout, before the ad
     * view is checked.
     */
    public boolean mIsLoaded;
    public BannerAdEventReporter mEventReporter;

    public BannerAdProvider(Context context, AdProviderEntity adProviderEntity) {
        super(context, adProviderEntity);
        this.mEventReporter = new BannerAdEventReporterImpl();
    }

    @Override
    public boolean isLoadedDataTimeout() {
        // Timeout if not loaded successfully
        if (mAdFetchBeginTime <= 0) {
            gDebug.d("mLastAdFetchedTime is zero. Timeout is true");
            return true;
        }

        long intervalTime = SystemClock.elapsedRealtime() - mAdFetchBeginTime;
        long timeoutPeriod = AdConfigController.getInstance().getPreloadTimeoutPeriod(mAdProviderEntity);
        // A non-positive configured period means unset, so the one-day default applies.
        if (timeoutPeriod <= 0) {
            timeoutPeriod = DateUtils.DAY_IN_MILLIS;
            gDebug.d("timeoutPeriod is 0, use the default value: " + DateUtils.DAY_IN_MILLIS);
        }

        // Example: a period of 0 becomes one day, so a fetch started 2 hours ago gives an interval
        // of 7,200,000 ms and returns false; a negative interval also returns true.
        return !(intervalTime >= 0 && intervalTime <= timeoutPeriod);
    }

    @Override
    public String getAdType() {
        return "Banner";
    }

    public abstract View getAdView();

    public abstract boolean isAdCloseable();

    public class BannerAdEventReporterImpl implements BannerAdEventReporter {

        @Override
        public void onAdLoading() {
            // Record the start before arming the timer so freshness and request-time tracking
            // measure from this fetch; startRequestTimeoutTimer also clears the timeout flag.
            mAdFetchBeginTime = SystemClock.elapsedRealtime();
            startRequestTimeoutTimer();
            trackAdRequest();

            mIsLoaded = false;

        }

        @Override
        public void onAdLoaded() {
            // Once the timer has fired, the callback has already been told the load failed, so a
            // late load is ignored.
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            mIsLoaded = true;

            stopRequestTimeoutTimer();
            trackAdLoaded();

            // A load with no view ends without any callback, while a GONE view is reported to the
            // callback as a failed load instead.
            View adView = getAdView();
            if (adView == null) {
                gDebug.d("AdView is null");
                return;
            } else if (adView.getVisibility() == View.GONE) {
                gDebug.w("AdView is invisible");
                if (mAdProviderCallback != null) {
                    mAdProviderCallback.onAdFailedToLoad();
                }
                return;
            }

            if (mAdFetchBeginTime > 0) {
                long requestTime = SystemClock.elapsedRealtime() - mAdFetchBeginTime;
                if (requestTime > 0) {
                    trackRequestTime(requestTime);
                }
            }

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdLoaded();
            }
        }

        @Override
        public void onAdImpression() {
            trackAdImpression();

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdImpression();
            }
        }

        @Override
        public void onAdFailedToLoad(String error) {
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }
            // Stop the timer first so it cannot also report a timeout failure for this request.
            stopRequestTimeoutTimer();
            trackAd("ad_provider_error", error);

            if (mAdProviderCallback != null) {
                mAdProviderCallback.onAdFailedToLoad();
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
        public void onAdShown() {
            trackAdShow();
        }
    }
}
