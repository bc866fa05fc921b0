/*
 * Base for app-specific ad settings. Subclasses supply per-identifier values such as provider
 * entities, unit ids, show limits, intervals, timeouts and sizes. This class keeps the app context
 * and stores the daily show count in the "ad_config" shared preferences. AdConfigController holds
 * one instance and reads both its context and its settings.
 */
package com.welvelix.common.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.ad.model.AdProviderEntity;

import org.json.JSONObject;

public abstract class BaseAdConfigDataProvider {
    /**
     * Stored as passed; used for every preference access here and by AdConfigController.
     */
    public Context mAppContext;

    public BaseAdConfigDataProvider(Context context) {
        mAppContext = context;
    }

    public int getAdShowTimesToday(String adIdentifier) {
        SharedPreferences prefs = mAppContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // Returns 0 for an identifier never counted.
        return prefs != null ? prefs.getInt("ad_show_times_" + adIdentifier, 0) : 0;
    }

    /**
     * Writes through AdConfigHost's editor so the count sits in the same file as the other ad
     * keys; returns false if no editor is available or the commit fails.
     */
    public boolean setAdShowTimesToday(String adIdentifier, int adShowTimesToday) {
        SharedPreferences.Editor editor = AdConfigHost.createPreferenceEditor(mAppContext);
        if (editor == null) {
            return false;
        }
        editor.putInt("ad_show_times_" + adIdentifier, adShowTimesToday);
        return editor.commit();
    }

    public abstract boolean isVideoStartMuted(String adIdentifier, AdProviderEntity adProvider);

    public abstract long getPreloadTimeoutPeriod(AdProviderEntity adProviderEntity);

    public abstract boolean isAdResourcePreloadEnabled();

    public abstract AdProviderEntity[] getProviderStrs(String adIdentifier);

    public abstract String getAdUnitId(String adIdentifier, AdProviderEntity entity);

    public abstract long getAdMaxShowTimes(String adIdentifier);

    public abstract long getShowAdsInterval(String adIdentifier);

    public abstract long getShowAdsDelayTimeSinceFreshInstall(String adIdentifier);

    public abstract boolean isPresenterEnabled(String adIdentifier);

    public abstract long getAdRequestTimeoutTime(String adIdentifier);

    public abstract boolean isTrackAdVendorEnabled(String adIdentifier);

    public abstract boolean isTrackAdPresenterEnabled(String adIdentifier);

    public abstract boolean shouldNeverShowAd();

    public abstract AdSize getAdSize(String adIdentifier, AdProviderEntity adProviderEntity);

    public abstract JSONObject getAdVendorInitInfo(String adIdentifier);
}
