/*
 * Splash provider base where subclasses supply the ad view, its closeability and showing. The
 * container and request-timeout setters do nothing unless overridden.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.provider.callback.SplashAdProviderCallback;
import com.welvelix.common.ad.provider.eventreporter.AdEventReporter;

public abstract class SplashAdProvider extends BaseAdProvider<SplashAdProviderCallback, AdEventReporter> {

    private static final ThLog gDebug = ThLog.createCommonLogger("SplashAdProvider");

    public void setAdContainerView(ViewGroup viewGroup) {
    }

    public abstract boolean isAdCloseable();

    public abstract View getAdView();

    public abstract void show();

    public void setAdRequestTimeoutTime(long timeoutTime) {
    }

    /**
     * Passes a null context and entity to the base, so subclasses get neither through this
     * constructor.
     */
    protected SplashAdProvider() {
        super(null, null);
    }

    @Override
    public String getAdType() {
        return "Splash";
    }

    /**
     * Stops the request timer, marks the provider destroyed and drops the callback.
     */
    @Override
    public void destroy(Context context) {
        stopRequestTimeoutTimer();
        mIsDestroyed = true;
        mAdProviderCallback = null;
        mIsRequestTimeout = false;
    }
}
