/*
 * Shared core of the ad providers: it holds the vendor entity, the app context, the caller's
 * callback, a request-timeout timer and event tracking. Subclass reporters call
 * startRequestTimeoutTimer when a load begins and stopRequestTimeoutTimer when it ends. If the
 * timer fires first, it tracks an error, tells the callback the load failed and sets
 * mIsRequestTimeout, which the reporters check to drop late events. destroy stops the timer and
 * detaches the callback, and tracking is sent only for vendors the config enables.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.callback.AdProviderCallback;
import com.welvelix.common.ad.provider.eventreporter.AdEventReporter;
import com.welvelix.common.track.EasyTracker;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdProvider<C extends AdProviderCallback, E extends AdEventReporter> implements AdProvider {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public Context mAppContext;
    public AdProviderEntity mAdProviderEntity;
    public C mAdProviderCallback;

    public Handler mRequestTimeoutCheckHandler;
    /**
     * True only after the timer fires; reset by setCallback, startRequestTimeoutTimer and destroy.
     */
    public boolean mIsRequestTimeout = false;
    public boolean mIsDestroyed = false;

    /**
     * Runs on the main looper when a request outlives its timeout: it tracks the error and reports
     * failure unless the provider was destroyed, then sets the flag that makes reporters ignore
     * late events.
     */
    public final Runnable mRequestTimeoutCheckRunnable = new Runnable() {

        @Override
        public void run() {
            gDebug.e("Request timeout. AdProvider: " + mAdProviderEntity + ", MaxRequestTimeoutPeriod:" + getRequestTimeoutInMs());
            trackAd("ad_provider_error", "Request Timeout");

            if (!mIsDestroyed && mAdProviderCallback != null) {
                mAdProviderCallback.onAdFailedToLoad();
            }
            mIsRequestTimeout = true;
        }
    };

    public BaseAdProvider(Context context, AdProviderEntity adProviderEntity) {
        this.mAppContext = context;
        this.mAdProviderEntity = adProviderEntity;

    }

    @Override
    public void destroy(Context context) {
        // Stopping the timer first keeps a pending timeout from firing after destroy.
        stopRequestTimeoutTimer();
        mIsDestroyed = true;
        mAdProviderCallback = null;
        mIsRequestTimeout = false;
    }

    public long getRequestTimeoutInMs() {
        AdConfigController adConfigController = AdConfigController.getInstance();
        String adVendor = mAdProviderEntity.mAdVendor;
        adConfigController.checkDataProvider();
        long requestTimeout = adConfigController.mDataProvider.getAdRequestTimeoutTime(adVendor);
        // Fall back to 10 seconds when no timeout is configured
        return requestTimeout <= 0 ? 10000 : requestTimeout;
    }

    public void setCallback(C callback) {
        this.mAdProviderCallback = callback;
        // A new callback starts with a cleared timeout flag, so its events are not dropped.
        this.mIsRequestTimeout = false;
    }

    public void startRequestTimeoutTimer() {
        // Cancel any pending check first so that re-arming does not leave an earlier check queued.
        stopRequestTimeoutTimer();
        // Bound to the main looper, so the timeout runnable runs on the main thread whichever
        // thread starts the timer.
        mRequestTimeoutCheckHandler = new Handler(Looper.getMainLooper());
        long requestTimeoutInMs = getRequestTimeoutInMs();
        gDebug.d("startRequestTimeoutTimer. Request Timeout Time in Seconds: " + (requestTimeoutInMs / 1000) + ", adProvider: " + mAdProviderEntity);
        mRequestTimeoutCheckHandler.postDelayed(mRequestTimeoutCheckRunnable, requestTimeoutInMs);

        // Each new request begins not timed out, even if an earlier one did.
        mIsRequestTimeout = false;
    }

    public void stopRequestTimeoutTimer() {
        if (mRequestTimeoutCheckHandler != null) {
            mRequestTimeoutCheckHandler.removeCallbacks(mRequestTimeoutCheckRunnable);
            mRequestTimeoutCheckHandler = null;
        }
    }

    public void trackAdRequest() {
        trackAd("ad_provider_request", null);
    }

    public void trackAdLoaded() {
        trackAd("ad_provider_loaded", null);
    }

    public void trackAdShow() {
        trackAd("ad_provider_show", null);
    }

    public void trackAdImpression() {
        trackAd("ad_provider_impression", null);
    }

    public void trackAdClicked() {
        trackAd("ad_provider_click", null);
    }

    public final void trackAd(String eventName, String errorMsg) {
        String adNetwork = mAdProviderEntity.mAdVendor;
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        // Skip all tracking when the config disables it for this vendor.
        if (!adConfigController.mDataProvider.isTrackAdVendorEnabled(adNetwork)) {
            return;
        }

        Map<String, String> attributeMap = new HashMap<>();
        attributeMap.put("ad_unit_id", getAdUnitId());
        attributeMap.put("ad_type", mAdProviderEntity.mAdType);
        // The message attribute is added only for non-empty errors, such as a vendor's failure
        // text or "Request Timeout".
        if (!TextUtils.isEmpty(errorMsg)) {
            attributeMap.put("message", errorMsg);
        }


        // The vendor is appended to the event name, so a click is sent as ad_provider_click_
        // followed by the vendor name.
        EasyTracker.getInstance().sendEvent(eventName + "_" + adNetwork, attributeMap);
    }

    public void trackRequestTime(long requestTimeMilliSec) {
        String adNetwork = mAdProviderEntity.mAdVendor;
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        if (!adConfigController.mDataProvider.isTrackAdVendorEnabled(adNetwork)) {
            return;
        }

        EasyTracker easyTracker = EasyTracker.getInstance();
        String eventName = "ad_provider_request_time_v2_" + adNetwork;

        Map<String, String> attributeMap = new HashMap<>();

        // tracking event: ad_provider_request_time_v2_, attribute: "section", count.
        String section;
        // Under 5 s the buckets are one second wide: 3200 ms gives 3200 / 1000 truncated to 3, so
        // the section is "3 ~ 4". Longer times fall into 5-second buckets up to "> 20".
        if (requestTimeMilliSec < 5000) {
            long timeInSecond = requestTimeMilliSec / 1000;
            section = timeInSecond + " ~ " + (timeInSecond + 1);
        } else if (requestTimeMilliSec < 10000) {
            section = "5 ~ 10";
        } else if (requestTimeMilliSec < 15000) {
            section = "10 ~ 15";
        } else if (requestTimeMilliSec < 20000) {
            section = "15 ~ 20";
        } else {
            section = "> 20";
        }
        attributeMap.put("section", section);
        // Rounded seconds, unlike the truncated section: 4999 ms gives section "4 ~ 5" but time 5.
        attributeMap.put("time", String.valueOf(Math.round(requestTimeMilliSec * 1.0 / 1000)));
        attributeMap.put("region", AdConfigController.getInstance().getRegion());

        easyTracker.sendEvent(eventName, attributeMap);
    }

    public abstract String getAdUnitId();

}
