/*
 * Adds a show step on top of the base waterfall. doLoadAd rejects null, unrecognized or
 * policy-blocked providers through onAdRejected, which moves the base on to the next index, and
 * otherwise re-attaches the callback and starts the provider loading. isLoaded asks the provider
 * at the loaded index whether it still holds an ad. showAd checks destruction, policy and provider
 * type, hands display to the subclass, fires onAdShown and records the show with
 * AdConfigController.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.widget.Toast;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdShowPolicyHelper;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdShowResult;
import com.welvelix.common.ad.presenter.callback.AdCallback;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.ad.provider.LoadAndShowAdProvider;

public abstract class LoadAndShowAdPresenter<PresenterCallback extends AdCallback> extends BaseAdPresenter<PresenterCallback> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public LoadAndShowAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        super(context, presenterEntity, adProviders);
    }

    /**
     * Decides which provider types this presenter can load and show.
     */
    public abstract boolean doesRecognize(AdProvider adProvider);
    public abstract void showAd(Context context, AdProvider adProvider);

    @Override
    public void doLoadAd(Context context, AdProvider adProvider) {
        // Returns without any callback, so neither the presenter callback nor the next provider is
        // reached.
        if (mIsDestroyed) {
            gDebug.w("Presenter is destroyed, cancel loadAd");
            return;
        }

        // The rejection path advances the waterfall to the next provider.
        if (adProvider == null || !doesRecognize(adProvider)) {
            gDebug.d("adsProvider is not valid: " + adProvider);
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
            return;
        }
        gDebug.d("Start to load Ad for " + ((BaseAdProvider) adProvider).mAdProviderEntity);
        // Policy is checked again for every provider. If it blocks, each provider is rejected in
        // turn and loading ends in onAdError.
        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
            return;
        }

        // Attaches a fresh callback again, replacing the one set by loadAdOfIndex, before the
        // provider starts loading.
        setAdProviderCallback(adProvider);
        adProvider.loadAd(context);
    }

    /**
     * True only if the presenter finished loading and the provider itself still reports an ad.
     */
    public boolean isLoaded() {
        AdProvider adProvider = getLoadedProvider();
        if (adProvider == null) {
            gDebug.d("No Loaded Provider");
            return false;
        }

        if (!doesRecognize(adProvider)) {
            gDebug.d("Unrecognized adProvider. AdProvider: " + adProvider);
            return false;
        }

        LoadAndShowAdProvider loadAndShowAdProvider = (LoadAndShowAdProvider) adProvider;
        return loadAndShowAdProvider.isAdLoaded();
    }

    public AdShowResult showAd(final Context context) {
        gDebug.d("showAd");

        AdShowResult result = new AdShowResult();

        if (mIsDestroyed) {
            gDebug.w("Presenter is destroyed, cancel show Ad");
            return result;
        }

        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            gDebug.w("Shouldn't show, cancel show Ad");
            return result;
        }

        // Null when nothing is loaded, so the recognition check below must reject null.
        AdProvider adProvider = getLoadedProvider();

        if (!doesRecognize(adProvider)) {
            gDebug.e("adProvider is not LoadAndShowAdProvider, cancel show ad");
            return result;
        }

        showAd(context, adProvider);

        // Routes through the inner callback so the presenter callback, tracking and
        // GlobalAdListeners all see the show.
        if (mAdLoadInnerCallback != null) {
            mAdLoadInnerCallback.onAdShown();
        }

        // Reports the show against the vendor of the provider that displayed it.
        AdConfigController.getInstance().reportAdShown(((BaseAdProvider)adProvider).mAdProviderEntity.mAdVendor);

        if (AdConfigController.getInstance().shouldShowProviderNameWhenShowAd()) {
            // Debug aid showing the presenter and provider names when the config asks for it.
            Toast.makeText(mAppContext, mAdPresenterEntity + ", " + ((BaseAdProvider) adProvider).mAdProviderEntity.mProviderName, Toast.LENGTH_SHORT).show();
        }

        // Stores the last show time twice: once keyed by presenter and provider entity, once by
        // presenter alone.
        AdConfigController.getInstance().setAdLastShowTime(mAdPresenterEntity.mAdPresenterStr, ((BaseAdProvider) adProvider).mAdProviderEntity, System.currentTimeMillis());
        AdConfigController.getInstance().setAdLastShowTime(mAdPresenterEntity.mAdPresenterStr, System.currentTimeMillis());
        return result;
    }
}
