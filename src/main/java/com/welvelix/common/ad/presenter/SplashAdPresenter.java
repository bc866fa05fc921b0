/*
 * Loads and shows a splash ad, accepting only SplashAdProvider instances. doLoadAd passes the
 * request timeout and the container view to the provider before starting its load, so both must be
 * set beforehand. setAdProviderCallback overrides only the failure and impression events and
 * forwards them to mAdLoadInnerCallback. showAd has the loaded provider show itself, rather than
 * attaching a view, and then records show times and reports the show the same way the native and
 * banner presenter does.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdShowPolicyHelper;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.AdShowResult;
import com.welvelix.common.ad.presenter.callback.SplashAdCallbackAdapter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;
import com.welvelix.common.ad.provider.callback.SplashAdProviderCallback;

public class SplashAdPresenter extends BaseAdPresenter<SplashAdCallbackAdapter> {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    public SplashAdProviderCallback mAdProviderCallback;
    /**
     * Read by doLoadAd at load time, so it must be assigned before loading; a later assignment
     * does not reach a provider that is already loading. destroy sets it to null.
     */
    public ViewGroup mAdContainerView;
    /**
     * Default timeout passed to the provider on every load; a change affects only loads that start
     * afterwards.
     */
    public long mRequestTimeoutTime = 2000;

    public SplashAdPresenter(Context appContext, AdPresenterEntity adPresenterEntity, AdProvider[] priorityAdProviders) {
        super(appContext, adPresenterEntity, priorityAdProviders);
    }

    @Override
    public void destroy(Context context) {
        gDebug.d("destroy");
        mAdProviderCallback = null;
        mAdContainerView = null;
        super.destroy(context);
    }

    @Override
    public final void doLoadAd(final Context context, final AdProvider adProvider) {
        // A null or non-splash provider is rejected without loading, as is one the policy refuses.
        if (adProvider == null || !(adProvider instanceof SplashAdProvider)) {
            gDebug.d("adsProvider is not valid: " + adProvider);
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
            return;
        }

        gDebug.d("Start to load Ad for " + ((BaseAdProvider) adProvider).mAdProviderEntity);
        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            // Do not show this ad according to our policy.
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
            return;
        }
        SplashAdProvider splashAdProvider = (SplashAdProvider) adProvider;
        // Both values are set before loadAd, so the provider has them when its request starts.
        splashAdProvider.setAdRequestTimeoutTime(mRequestTimeoutTime);
        splashAdProvider.setAdContainerView(mAdContainerView);
        adProvider.loadAd(context);
    }

    @Override
    public boolean setAdProviderCallback(final AdProvider adProvider) {
        // Returns true only for a SplashAdProvider; for anything else the callback field is left
        // unchanged.
        if (adProvider instanceof SplashAdProvider) {
            mAdProviderCallback = new SplashAdProviderCallback() {
                @Override
                public void onAdFailedToLoad() {
                    gDebug.e("onNativeAdFailedToLoad, presenter: " + mAdPresenterEntity
                            + ", provider: " + ((BaseAdProvider) adProvider).mAdProviderEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdImpression();
                    }
                }
            };
            ((SplashAdProvider) adProvider).setCallback(mAdProviderCallback);
            return true;
        }
        gDebug.e("Unrecognized ad provider: " + adProvider);
        return false;
    }

    /**
     * Takes no container: the provider shows into the view set on it during doLoadAd.
     */
    public AdShowResult showAd() {
        gDebug.d("showAd, Presenter: " + mAdPresenterEntity);
        AdShowResult adShowResult = new AdShowResult();
        if (mIsDestroyed) {
            gDebug.w("Presenter is destroyed, cancel show Ad");
            return adShowResult;
        }

        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            gDebug.w("Shouldn't show, cancel show Ad");
            return adShowResult;
        }

        AdProvider loadedAdProvider = getLoadedProvider();
        if (loadedAdProvider == null) {
            gDebug.e("No ad provider is loaded, cancel show ad");
            return adShowResult;
        }

        // Checked explicitly before the cast, because any other provider type would otherwise
        // throw ClassCastException.
        if (!(loadedAdProvider instanceof SplashAdProvider)) {
            gDebug.e("Not SplashAdProvider");
            return adShowResult;
        }
        gDebug.d("showAd for " + mAdPresenterEntity + ", loadedAdProvider: " + ((BaseAdProvider) loadedAdProvider).mAdProviderEntity);

        SplashAdProvider splashAdProvider = (SplashAdProvider) loadedAdProvider;
        // A null view cancels the show before show() is called and before any time is recorded.
        View adView = splashAdProvider.getAdView();
        if (adView == null) {
            gDebug.e("adView of splashAdProvider is null, cancel show ad");
            return adShowResult;
        }

        splashAdProvider.isAdCloseable();
        splashAdProvider.show();

        String presenterStr = mAdPresenterEntity.mAdPresenterStr;
        AdProviderEntity adProviderEntity = ((BaseAdProvider) loadedAdProvider).mAdProviderEntity;
        // One timestamp is written to both the per-provider and the per-presenter last-show time.
        long adShownTime = System.currentTimeMillis();
        AdConfigController.getInstance().setAdLastShowTime(presenterStr, adProviderEntity, adShownTime);
        AdConfigController.getInstance().setAdLastShowTime(presenterStr, adShownTime);

        if (mAdLoadInnerCallback != null) {
            mAdLoadInnerCallback.onAdShown();
        }
        AdConfigController.getInstance().reportAdShown(adProviderEntity.mAdVendor);
        if (AdConfigController.getInstance().shouldShowProviderNameWhenShowAd()) {
            Toast.makeText(mAppContext, adProviderEntity.mProviderName, Toast.LENGTH_SHORT).show();
        }
        return adShowResult;
    }
}
