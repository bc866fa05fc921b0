/*
 * Drives a waterfall over an ordered array of ad providers. loadAd checks destruction and show
 * policy, builds an inner callback, resets the index to zero and tries providers in turn through
 * loadAdOfIndex. Subclasses attach provider callbacks that forward into mAdLoadInnerCallback. A
 * failure or rejection advances mAdProviderIndex and tries the next provider, while a success
 * marks the presenter loaded and notifies the presenter callback and GlobalAdListeners. Once the
 * index passes the array end, loading ends with onAdError. The volatile flags and the index are
 * state shared between these paths, and destroy clears the inner callback so later provider events
 * are dropped.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdShowPolicyHelper;
import com.welvelix.common.ad.GlobalAdListeners;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.callback.AdCallback;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.track.EasyTracker;

public abstract class BaseAdPresenter<PresenterCallback extends AdCallback> implements AdPresenter<PresenterCallback> {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Presenter-level callback. It may be null, and every use is guarded.
     */
    public PresenterCallback mAdCallback;
    public Context mAppContext;
    public AdPresenterEntity mAdPresenterEntity;
    /**
     * Ordered fallback list. mAdProviderIndex points into it.
     */
    public AdProvider[] mAdProviders;
    /**
     * Recreated on each loadAd call and nulled by destroy. Provider callbacks forward only while
     * it is non-null.
     */
    public AdLoadInnerCallback mAdLoadInnerCallback;
    public volatile boolean mIsLoading;
    public volatile boolean mIsLoaded;
    public volatile boolean mIsFailed;
    public boolean mIsDestroyed;
    /**
     * Index of the provider being tried or, after success, the one that loaded. getLoadedProvider
     * reads it.
     */
    public int mAdProviderIndex;
    /**
     * When true, trackAd sends nothing.
     */
    public volatile boolean mIsTrackForceDisabled;

    public BaseAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        // Keeps the application-wide context rather than the caller's.
        mAppContext = context.getApplicationContext();
        this.mAdPresenterEntity = presenterEntity;
        this.mAdProviders = adProviders;
    }

    public void loadAd(final Context context) {
        gDebug.d("loadAd, AdPresenterStr: " + mAdPresenterEntity);
        // A destroyed presenter reports an error at once instead of loading.
        if (mIsDestroyed) {
            gDebug.w("Is destroyed already. just return");
            if (mAdCallback != null) {
                mAdCallback.onAdError();
            }
            return;
        }

        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            if (mAdCallback != null) {
                mAdCallback.onAdError();
            }
            return;
        }

        // Built before the loading checks, so even a call that returns early replaces the
        // callback. Its closure captures this call's context, which every later fallback load
        // uses.
        mAdLoadInnerCallback = new AdLoadInnerCallback() {

            @Override
            public void onAdLoaded() {
                gDebug.d("==> onAdLoaded, AdPresenter: " + mAdPresenterEntity);
                mIsLoaded = true;
                mIsLoading = false;
                mIsFailed = false;
                // Guards the array read below when the index has run past the providers.
                if (mAdProviderIndex >= mAdProviders.length) {
                    gDebug.e("mAdProviderIndex is invalid, mAdProviderIndex:" + mAdProviderIndex + ", mAdProviders.length:" + mAdProviders.length);
                    mIsFailed = true;
                    if (mAdCallback != null) {
                        mAdCallback.onAdError();
                    }
                    return;
                }
                GlobalAdListeners.getInstance().onAdLoaded(mAdPresenterEntity);
                trackAd("");

                AdProvider adProvider = mAdProviders[mAdProviderIndex];
                if (mAdCallback != null && adProvider != null) {
                    mAdCallback.onAdLoaded(adProvider.getAdType());
                }
                gDebug.d("Ads Loaded, Presenter:" + mAdPresenterEntity + ", Provider:" + (adProvider != null ? ((BaseAdProvider) adProvider).mAdProviderEntity : "null"));
            }

            @Override
            public void onAdFailedToLoad() {
                gDebug.d("==> onAdFailedToLoad, try to load next ads");
                // With three providers, a failure at index 0 tries index 1. A failure at index 2
                // gives 3, which loadAdOfIndex treats as all providers exhausted.
                mAdProviderIndex++;
                loadAdOfIndex(context, mAdProviderIndex);
            }

            @Override
            public void onAdShown() {
                gDebug.d("");
                if (mAdCallback != null) {
                    mAdCallback.onAdShown();
                }
                trackAd("");

                GlobalAdListeners.getInstance().onAdShown(mAdPresenterEntity);
            }

            @Override
            public void onAdImpression() {
                gDebug.d("==> onAdImpression");
                if (mAdCallback != null) {
                    mAdCallback.onAdImpression();
                }
                trackAd("ad_pre_impression");
            }

            @Override
            public void onAdClicked() {
                gDebug.d("==> onAdClicked");
                if (mAdCallback != null) {
                    mAdCallback.onAdClicked();
                }
                trackAd("");
                GlobalAdListeners.getInstance().onAdClicked(mAdPresenterEntity);
            }

            @Override
            public void onAdRejected() {
                gDebug.d("");

                // A rejection advances the waterfall exactly like a load failure.
                mAdProviderIndex++;
                loadAdOfIndex(context, mAdProviderIndex);
            }
        };

        // A second call during a load does not restart the waterfall. Its outcome arrives through
        // the running flow.
        if (mIsLoading) {
            gDebug.d("Is loading ad, wait for the loading");
            return;
        }

        // Replays onAdLoaded with the provider at the current index without loading again.
        if (mIsLoaded) {
            gDebug.d("Already loaded. Just call the onAdLoaded of the Presenter callback");
            if (mAdCallback != null && mAdProviders[mAdProviderIndex] != null) {
                mAdCallback.onAdLoaded(mAdProviders[mAdProviderIndex].getAdType());
            }
            return;
        }
        trackAd("");
        GlobalAdListeners.getInstance().onAdRequest(mAdPresenterEntity);
        mIsLoaded = false;
        mIsLoading = true;

        // Each fresh load starts from the first provider.
        mAdProviderIndex = 0;
        loadAdOfIndex(context, mAdProviderIndex);
    }

    public final void loadAdOfIndex(Context context, int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Argument index should not be negative. Index: " + index);
        }

        // All providers tried. Clearing both flags lets a later loadAd start a new waterfall.
        if (index >= mAdProviders.length) {
            gDebug.w("All providers has been tried to load, no one succeeded. AdPresenter: " + mAdPresenterEntity);
            mIsLoading = false;
            mIsLoaded = false;

            if (mAdCallback != null) {
                mAdCallback.onAdError();
            }
            trackAd("");

            GlobalAdListeners.getInstance().onAdError(mAdPresenterEntity);
            return;
        }

        AdProvider adProvider = mAdProviders[index];
        // Skip providers that this presenter cannot attach a callback to
        if (!setAdProviderCallback(adProvider)) {
            // Advances the shared index rather than the parameter, so later failures continue from
            // the right position.
            ++mAdProviderIndex;
            loadAdOfIndex(context, mAdProviderIndex);
            return;
        }

        doLoadAd(context, adProvider);
    }

    /**
     * Must start loading, with results reported through a provider callback that forwards to
     * mAdLoadInnerCallback.
     */
    public abstract void doLoadAd(Context context, AdProvider adProvider);

    /**
     * Returns false when the provider cannot be used. loadAdOfIndex then skips to the next one.
     */
    public abstract boolean setAdProviderCallback(AdProvider adProvider);

    @Override
    public void destroy(Context context) {
        if (mAdProviders != null) {
            for (AdProvider adProvider : mAdProviders) {
                adProvider.destroy(context);
            }
        }

        // After this, loadAd only reports errors, and nulling the inner callback silences late
        // provider events.
        mIsDestroyed = true;
        mAdLoadInnerCallback = null;
    }

    public AdProvider getLoadedProvider() {
        // Returns the provider at the current index only after a successful load.
        if (!mIsLoaded) {
            gDebug.w("Is not loaded");
            return null;
        }

        if (mAdProviders == null) {
            gDebug.d("AdProviders is null");
            return null;
        }

        return mAdProviders[mAdProviderIndex];
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Sends prefix joined by an underscore to the original presenter string, when tracking is
     * enabled for that string.
     */
    public final void trackAd(String prefix) {
        if (mIsTrackForceDisabled) {
            return;
        }

        AdConfigController adConfigController = AdConfigController.getInstance();
        String originalPresenterString = mAdPresenterEntity.mOriginalAdPresenterStr;
        adConfigController.checkDataProvider();
        if (adConfigController.mDataProvider.isTrackAdPresenterEnabled(originalPresenterString)) {
            EasyTracker.getInstance().sendEvent(prefix + "_" + mAdPresenterEntity.mOriginalAdPresenterStr, null);
        }

        // For presenters flagged mUsingMVP, a second event is sent under the presenter string,
        // gated by its own tracking setting.
        if (mAdPresenterEntity.mUsingMVP) {
            adConfigController = AdConfigController.getInstance();
            String adPresenterString = mAdPresenterEntity.mAdPresenterStr;
            adConfigController.checkDataProvider();
            if (adConfigController.mDataProvider.isTrackAdPresenterEnabled(adPresenterString)) {
                EasyTracker.getInstance().sendEvent(prefix + "_" + mAdPresenterEntity.mAdPresenterStr, null);
            }
        }
    }
}
