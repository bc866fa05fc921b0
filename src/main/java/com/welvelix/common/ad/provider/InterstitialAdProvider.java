/*
 * Base for interstitial providers: it reuses the load-and-show reporter and adds the closed event,
 * which is forwarded to the callback unless the request already timed out.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.callback.InterstitialAdProviderCallback;
import com.welvelix.common.ad.provider.eventreporter.InterstitialAdEventReporter;

public abstract class InterstitialAdProvider extends LoadAndShowAdProvider<InterstitialAdProviderCallback, InterstitialAdEventReporter> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public InterstitialAdEventReporter mEventReporter;

    public InterstitialAdProvider(Context context, AdProviderEntity adProviderEntity) {
        super(context, adProviderEntity);
        mEventReporter = new InterstitialAdEventReporterImpl();

    }

    @Override
    public String getAdType() {
        return "Interstitial";
    }

    public class InterstitialAdEventReporterImpl extends LoadAndShowAdEventReporterImpl implements InterstitialAdEventReporter {

        @Override
        public void onAdClosed() {
            // A closed event after a timeout is dropped like the other late events.
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            // Reading the field once into a local means the null check and the call use the same
            // reference, even if destroy clears the field meanwhile.
            InterstitialAdProviderCallback adProviderCallback = mAdProviderCallback;
            if (adProviderCallback != null) {
                adProviderCallback.onAdClosed();
            }
        }
    }

}
