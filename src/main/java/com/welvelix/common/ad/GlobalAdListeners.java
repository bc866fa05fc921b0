/*
 * Fans out GlobalAdListener events process-wide. A single lazily created instance forwards each
 * callback to every listener in mListeners, in list order.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.model.AdPresenterEntity;

import java.util.ArrayList;
import java.util.List;

public class GlobalAdListeners implements GlobalAdListener {
    /**
     * volatile plus the double-checked lock in getInstance ensure concurrent first calls create
     * only one instance.
     */
    public static volatile GlobalAdListeners gInstance;
    /**
     * A plain ArrayList with no locking; listeners are called in insertion order. An exception
     * thrown by one listener propagates out of the loop, so later listeners miss that event.
     */
    public List<GlobalAdListener> mListeners = new ArrayList<>();

    public static GlobalAdListeners getInstance() {
        if (gInstance == null) {
            synchronized (AdController.class) {
                if (gInstance == null) {
                    gInstance = new GlobalAdListeners();
                }
            }
        }
        return gInstance;
    }

    public void onAdLoaded(AdPresenterEntity adPresenterEntity) {
        for (GlobalAdListener listener : mListeners) {
            listener.onAdLoaded(adPresenterEntity);
        }
    }

    public void onAdShown(AdPresenterEntity adPresenterEntity) {
        for (GlobalAdListener listener : mListeners) {
            listener.onAdShown(adPresenterEntity);
        }
    }

    public void onAdClicked(AdPresenterEntity adPresenterEntity) {
        for (GlobalAdListener listener : mListeners) {
            listener.onAdClicked(adPresenterEntity);
        }
    }

    public void onAdError(AdPresenterEntity adPresenterEntity) {
        for (GlobalAdListener listener : mListeners) {
            listener.onAdError(adPresenterEntity);
        }
    }

    public void onAdRequest(AdPresenterEntity adPresenterEntity) {
        for (GlobalAdListener listener : mListeners) {
            listener.onAdRequest(adPresenterEntity);
        }
    }
}
