/*
 * Keeps one process-wide registry of NativeAndBannerAdPresenter objects keyed by their presenter
 * string. Callers ask whether a key's presenter is loaded or still loading, and take it out with
 * popupAdPresenter, which hands each stored presenter out at most once. Every read and removal
 * locks on the map itself.
 */
package com.welvelix.common.ad;

import androidx.annotation.Nullable;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.NativeAndBannerAdPresenter;

import java.util.Hashtable;
import java.util.Map;

public class NativeBannerAdPreloadController {

    /**
     * Double-checked locking: volatile makes sure a thread that skips the lock still sees a fully
     * built instance.
     */
    public static volatile NativeBannerAdPreloadController gInstance;
    public static ThLog gDebug = ThLog.createCommonLogger("NativeBannerAdPreloadController");
    public static NativeBannerAdPreloadController getInstance() {
        if (gInstance == null) {
            synchronized (NativeBannerAdPreloadController.class) {
                if (gInstance == null) {
                    gInstance = new NativeBannerAdPreloadController();
                }
            }
        }
        return gInstance;
    }

    /**
     * Hashtable already synchronizes each call. The outer synchronized blocks make get followed by
     * remove one step, so two callers cannot both take the same presenter.
     */
    public final Map<String, NativeAndBannerAdPresenter> mAdPresenterMap = new Hashtable<>();

    /**
     * Returns and removes the entry, so a second call for the same key returns null; an unknown
     * key also returns null.
     */
    @Nullable
    public NativeAndBannerAdPresenter popupAdPresenter(String presenterStr) {
        synchronized (mAdPresenterMap) {
            NativeAndBannerAdPresenter adPresenter = mAdPresenterMap.get(presenterStr);
            if (adPresenter != null) {
                mAdPresenterMap.remove(presenterStr);
                gDebug.d("Pop up ad presenter: " + presenterStr);
                return adPresenter;
            }
        }
        return null;
    }

    /**
     * True only when an entry exists for the key and its mIsLoaded is set; presenterEntity must
     * not be null.
     */
    public boolean isPreloaded(AdPresenterEntity presenterEntity) {
        synchronized (mAdPresenterMap) {
            NativeAndBannerAdPresenter adPresenter = mAdPresenterMap.get(presenterEntity.mAdPresenterStr);
            if (null != adPresenter && adPresenter.mIsLoaded) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isPreloaded, but checks mIsLoading, so an entry may report loading, loaded, or neither.
     */
    public boolean isPreloading(AdPresenterEntity presenterEntity) {
        synchronized (mAdPresenterMap) {
            NativeAndBannerAdPresenter adPresenter = mAdPresenterMap.get(presenterEntity.mAdPresenterStr);
            if (null != adPresenter && adPresenter.mIsLoading) {
                return true;
            }
        }
        return false;
    }

    public void setGlobalAdPreloadCallback(GlobalAdPreloadCallback globalAdPreloadCallback) {

    }

}
