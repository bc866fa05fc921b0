/*
 * Gives ad code one place to read and write ad settings, backed by a data provider that callers
 * must assign before use. Most methods first call checkDataProvider, then use the provider's app
 * context to reach the "ad_config" shared preferences through AdConfigHost, the main config host
 * or the region helper, or they forward to the provider's own settings. Last show times are stored
 * per ad identifier, or per identifier and provider type. reportAdShown bumps the provider's
 * per-identifier show count and stores a date string beside it.
 */
package com.welvelix.common.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.ad.model.AdProviderEntity;

import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AdConfigController {
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance hands
     * other threads a fully constructed instance.
     */
    public static volatile AdConfigController gInstance;

    /**
     * The constructor leaves this null, so a caller must assign it before calling any method that
     * runs checkDataProvider or reads the context.
     */
    public BaseAdConfigDataProvider mDataProvider;

    public static AdConfigController getInstance() {
        if (gInstance == null) {
            synchronized (AdConfigController.class) {
                if (gInstance == null) {
                    gInstance = new AdConfigController();
                }
            }
        }

        return gInstance;
    }

    /**
     * Turns a missing provider into a clear IllegalStateException rather than a
     * NullPointerException further down.
     */
    public final void checkDataProvider() {
        if (mDataProvider == null) {
            throw new IllegalStateException("DataProvider must be set first");
        }
    }

    public long getAdLastShowTime(String adIdentifier) {
        checkDataProvider();
        Context context = mDataProvider.mAppContext;
        SharedPreferences prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // Yields 0 for an identifier never recorded, so a first show compares against time zero.
        return prefs != null ? prefs.getLong("ad_last_show_time_" + adIdentifier, 0L) : 0L;
    }

    public void setAdLastShowTime(String adIdentifier, long timeInMills) {
        checkDataProvider();
        AdConfigHost.setValue(mDataProvider.mAppContext, "ad_last_show_time_" + adIdentifier, timeInMills);
    }

    public boolean isAdVendorEnabled(String adVendor) {
        checkDataProvider();
        return AdConfigHost.isAdVendorEnabled(mDataProvider.mAppContext, adVendor);
    }

    /**
     * Example: identifier "main" with provider type "x-banner" writes key
     * ad_last_show_time_main_x-banner, separate from the plain per-identifier key that
     * getAdLastShowTime reads.
     */
    public void setAdLastShowTime(String adIdentifier, AdProviderEntity providerEntity, long timeInMills) {
        checkDataProvider();
        AdConfigHost.setValue(mDataProvider.mAppContext,
                "ad_last_show_time_" + adIdentifier + "_" + providerEntity.getProviderType(), timeInMills);
    }

    public boolean shouldShowProviderNameWhenShowAd() {
        checkDataProvider();
        return MainConfigHost.shouldShowProviderNameWhenShowAd(mDataProvider.mAppContext);
    }

    public long getPreloadTimeoutPeriod(AdProviderEntity adProviderEntity) {
        checkDataProvider();
        return mDataProvider.getPreloadTimeoutPeriod(adProviderEntity);
    }

    public boolean shouldAlwaysShowAd() {
        checkDataProvider();
        return MainConfigHost.getAlwaysShowAdsEnabled(mDataProvider.mAppContext);
    }

    public boolean shouldNeverShowAd() {
        checkDataProvider();
        return mDataProvider.shouldNeverShowAd();
    }

    public final String getCurrentDate() {
        DateFormat df = new SimpleDateFormat("", Locale.getDefault());
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * The count is read and rewritten through the provider, so a stored 2 becomes 3; the date goes
     * to its own key, "ad_last_show_date_" plus the identifier.
     */
    public void reportAdShown(String adIdentifier) {
        int currentShowTimes = mDataProvider.getAdShowTimesToday(adIdentifier);
        mDataProvider.setAdShowTimesToday(adIdentifier, currentShowTimes + 1);
        AdConfigHost.setValue(mDataProvider.mAppContext, "ad_last_show_date_" + adIdentifier, getCurrentDate());
    }

    public String getRegion() {
        checkDataProvider();
        return FEUtil.getRegion(mDataProvider.mAppContext);
    }
}
