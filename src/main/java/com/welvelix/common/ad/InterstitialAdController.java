/*
 * Holds one interstitial presenter per presenter string in a single app-wide instance and answers
 * loaded and timeout queries from it. Presenters are registered with pushAdPresenter.
 * CustomAdCallback removes and destroys a presenter on error or close, and removal checks both the
 * pending and shown maps.
 */
package com.welvelix.common.ad;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.callback.InterstitialAdCallbackAdapter;
import com.welvelix.common.ad.provider.AdProvider;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdController {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    @SuppressLint("StaticFieldLeak")
    public static InterstitialAdController gInstance;
    /**
     * Keyed by mAdPresenterStr; pushing the same key again replaces the entry, and this class does
     * not destroy the replaced presenter.
     */
    public final Map<String, InterstitialAdPresenter> mAdPresenterMap = new HashMap<>();
    /**
     * removeAndDestroyAdPresenter consults this map only when the key is missing from
     * mAdPresenterMap.
     */
    public final Map<String, InterstitialAdPresenter> mShownAdPresenterMap = new HashMap<>();
    public Context mAppContext;

    public InterstitialAdController(Context context) {
        // Keeps the application context so the static instance does not keep the caller's context.
        mAppContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes mAppContext; contexts passed on later calls are ignored.
     */
    public static InterstitialAdController getInstance(Context context) {
        if (gInstance == null) {
            synchronized (InterstitialAdController.class) {
                if (gInstance == null) {
                    gInstance = new InterstitialAdController(context);
                }
            }
        }
        return gInstance;
    }

    /**
     * False when no presenter is registered for the entity's string.
     */
    public boolean isLoaded(AdPresenterEntity adPresenterEntity) {
        InterstitialAdPresenter adPresenter = mAdPresenterMap.get(adPresenterEntity.mAdPresenterStr);
        if (adPresenter == null) {
            return false;
        } else {
            return adPresenter.isLoaded();
        }
    }

    /**
     * True only when a presenter exists and its loaded provider reports timed-out data; a missing
     * presenter or provider gives false.
     */
    public boolean isTimeout(AdPresenterEntity adPresenterEntity) {
        InterstitialAdPresenter adPresenter = mAdPresenterMap.get(adPresenterEntity.mAdPresenterStr);
        if (adPresenter == null) {
            return false;
        } else {
            AdProvider adProvider = adPresenter.getLoadedProvider();
            if (adProvider != null) {
                return adProvider.isLoadedDataTimeout();

            } else {
                return false;
            }
        }
    }

    public final void pushAdPresenter(String adPresenterStr, InterstitialAdPresenter interstitialAdPresenter) {
        synchronized (this) {
            mAdPresenterMap.put(adPresenterStr, interstitialAdPresenter);
        }
    }

    public final void removeAndDestroyAdPresenter(String adPresenterStr) {
        synchronized (this) {
            // Only one presenter is destroyed, preferring mAdPresenterMap, but the key is removed
            // from both maps.
            AdPresenter adPresenter = mAdPresenterMap.get(adPresenterStr);
            if (adPresenter == null) {
                adPresenter = mShownAdPresenterMap.get(adPresenterStr);
            }
            if (adPresenter != null) {
                adPresenter.destroy(mAppContext);
            }
            mAdPresenterMap.remove(adPresenterStr);
            mShownAdPresenterMap.remove(adPresenterStr);
        }
    }

    /**
     * Inner, non-static class tied to this controller; both error and close end in removal, so a
     * presenter is destroyed after its first failure or its first close.
     */
    public class CustomAdCallback extends InterstitialAdCallbackAdapter {
        public AdPresenterEntity mAdPresenterEntity;

        public CustomAdCallback(AdPresenterEntity adPresenterEntity) {
            mAdPresenterEntity = adPresenterEntity;
        }

        @Override
        public void onAdError() {
            removeAndDestroyAdPresenter(mAdPresenterEntity.mAdPresenterStr);
        }

        @Override
        public void onAdClosed() {
            removeAndDestroyAdPresenter(mAdPresenterEntity.mAdPresenterStr);
        }
    }
}
