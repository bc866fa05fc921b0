/*
 * Rewarded-video provider base built on the load-and-show provider. It adds its type name and a
 * teardown that stops the request timer and drops the callback. Its reporter also forwards the
 * close event.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.callback.RewardedVideoAdProviderCallback;
import com.welvelix.common.ad.provider.eventreporter.RewardedVideoAdEventReporter;

public abstract class RewardedVideoAdProvider extends LoadAndShowAdProvider<RewardedVideoAdProviderCallback, RewardedVideoAdEventReporter> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public RewardedVideoAdEventReporter mEventReporter = new RewardedVideoAdEventReporterImpl();

    public RewardedVideoAdProvider(Context context, AdProviderEntity adProviderEntity) {
        super(context, adProviderEntity);
    }

    @Override
    public String getAdType() {
        return "RewardedVideo";
    }

    /**
     * Unlike the native teardown, this leaves load flags alone and only stops the timer, marks the
     * provider destroyed and clears the timeout flag.
     */
    @Override
    public void destroy(Context context) {
        stopRequestTimeoutTimer();
        mIsDestroyed = true;
        mAdProviderCallback = null;
        mIsRequestTimeout = false;
    }

    public class RewardedVideoAdEventReporterImpl extends LoadAndShowAdEventReporterImpl implements RewardedVideoAdEventReporter {
        @Override
        public void onAdClosed() {
            // A close that arrives after the request timed out is dropped; otherwise it reaches
            // the callback, if one is set.
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            RewardedVideoAdProviderCallback providerCallback = mAdProviderCallback;
            if (providerCallback != null) {
                providerCallback.onAdClosed();
            }
        }
    }
}
