/*
 * Loads, renders and shows either a native ad or a banner ad, depending on the type of provider
 * the presenter is handed. The overrides of setAdProviderCallback and doLoadAd wrap a provider's
 * load, failure, impression and click events so they reach mAdLoadInnerCallback, and they start
 * that provider's request once the show policy allows it. After a provider has loaded, showAd
 * calls renderAdView to build the view. It then lets the matching placement attach the view to the
 * container, and finally records the show time and reports the show. Both placements come in
 * through the constructor and are destroyed in destroy.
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
import com.welvelix.common.ad.placement.BannerAdPlacement;
import com.welvelix.common.ad.placement.NativeAdPlacement;
import com.welvelix.common.ad.presenter.callback.NativeAndBannerAdCallbackAdapter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.callback.BannerAdProviderCallback;
import com.welvelix.common.ad.provider.callback.NativeAdProvideCallback;
import com.welvelix.common.ad.provider.model.NativeAdData;

/**
 * For native ad and banner ad.
 */
public class NativeAndBannerAdPresenter extends BaseAdPresenter<NativeAndBannerAdCallbackAdapter> {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    /**
     * Dereferenced without a null check in doLoadAd, renderAdView and showAd, so it must be
     * non-null whenever a native provider is loaded or shown.
     */
    public NativeAdPlacement mNativeAdPlacement;
    /**
     * Dereferenced without a null check in showAd whenever a banner provider is shown.
     */
    public BannerAdPlacement mBannerAdPlacement;
    /**
     * Holds the anonymous callback handed to the current native provider; destroy sets it to null.
     */
    public NativeAdProvideCallback mNativeAdProvideCallback;
    public BannerAdProviderCallback mBannerAdLoadCallback;

    public NativeAndBannerAdPresenter(Context appContext, AdPresenterEntity adPresenterEntity, AdProvider[] priorityAdProviders,
            NativeAdPlacement nativeAdPlacement, BannerAdPlacement bannerAdPlacement) {
        super(appContext, adPresenterEntity, priorityAdProviders);
        mNativeAdPlacement = nativeAdPlacement;
        mBannerAdPlacement = bannerAdPlacement;
    }

    @Override
    public void destroy(Context context) {
        gDebug.d("destroy");
        if (mNativeAdPlacement != null) {
            mNativeAdPlacement.destroy();
        }
        if (mBannerAdPlacement != null) {
            mBannerAdPlacement.destroy();
        }
        mBannerAdLoadCallback = null;
        mNativeAdProvideCallback = null;
        super.destroy(context);
    }

    @Override
    public final void doLoadAd(Context context, AdProvider adProvider) {
        if (adProvider == null || !(adProvider instanceof NativeAdProvider || adProvider instanceof BannerAdProvider)) {
            gDebug.d("adsProvider is not valid: " + adProvider);
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
            return;
        }

        // Casts without a check, so a native or banner provider that does not extend
        // BaseAdProvider throws ClassCastException here.
        gDebug.d("Start to load Ad for " + ((BaseAdProvider)adProvider).mAdProviderEntity);
        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            // Do not show this ad according to our policy.
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
            return;
        }
        if (adProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) adProvider;
            final AdProviderEntity adProviderEntity = ((BaseAdProvider) adProvider).mAdProviderEntity;
            AdConfigController adConfigController = AdConfigController.getInstance();
            adConfigController.checkDataProvider();
            // Reads the muted-start setting for this presenter and provider pair into the provider
            // before the request starts.
            nativeAdProvider.mVideoStartMuted = adConfigController.mDataProvider.isVideoStartMuted(mAdPresenterEntity.mAdPresenterStr, adProviderEntity);
            // A provider that inflates its own layout is given the placement's layout resource and
            // view ids here. Otherwise renderAdView asks the placement to inflate the layout
            // later.
            if (nativeAdProvider.doesInflateLayoutInProvider()) {
                nativeAdProvider.mLayoutResId = mNativeAdPlacement.getLayoutResId();
                nativeAdProvider.mViewIds = mNativeAdPlacement.getViewIdsForAdProvider();
            }
        }
        // Banner providers skip the native setup and reach this call directly.
        adProvider.loadAd(context);
    }

    /**
     * Returns null when nothing is loaded, when a non-inflating native provider has no loaded
     * data, or when the provider type is unsupported; showAd treats null as "cancel". A banner
     * returns its own view and ignores parent.
     */
    public View renderAdView(Context context, ViewGroup parent) {
        AdProvider loadedAdProvider = getLoadedProvider();
        if (loadedAdProvider == null) {
            gDebug.e("No ad provider is loaded, return null as AdView");
            return null;
        }
        if (loadedAdProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) loadedAdProvider;
            // Stamped before either native path, so the placement carries the entity of the
            // provider whose view it is about to build.
            mNativeAdPlacement.mAdProviderEntity = nativeAdProvider.mAdProviderEntity;
            if (nativeAdProvider.doesInflateLayoutInProvider()) {
                // Provider will inflate the layout and render the ad views.
                return nativeAdProvider.processViews(context, null);
            }
            // Non-inflating path: the data comes from the provider's mLoadedAdData, not from the
            // onAdLoaded argument.
            NativeAdData nativeAdData = nativeAdProvider.mLoadedAdData;
            if (nativeAdData == null) {
                // No ad data is loaded.
                gDebug.e("Native ad data is null, return null as AdView");
                return null;
            }
            // Ask placement to inflate layout.
            mNativeAdPlacement.initView(context, parent);
            // Load data to view for this ad provider.
            mNativeAdPlacement.loadData(context, nativeAdData);
            // Get ad view for this ad provider after loaded.
            return nativeAdProvider.processViews(context, mNativeAdPlacement.getViewsForAdProvider());
        } else if (loadedAdProvider instanceof BannerAdProvider) {
            BannerAdProvider bannerAdProvider = (BannerAdProvider) loadedAdProvider;
            return bannerAdProvider.getAdView();
        } else {
            gDebug.e("Unsupported ad provider, return null as AdView. Ad Provider: " + loadedAdProvider);
            return null;
        }
    }

    @Override
    public boolean setAdProviderCallback(final AdProvider adProvider) {
        if (adProvider instanceof NativeAdProvider) {
            mNativeAdProvideCallback = new NativeAdProvideCallback() {
                @Override
                public void onAdLoaded(NativeAdData nativeAdData) {
                    gDebug.d("onNativeAdLoaded");
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    gDebug.d("onNativeAdFailedToLoad, presenter: " + mAdPresenterEntity
                            + ", provider: " + ((BaseAdProvider) adProvider).mAdProviderEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    gDebug.d("onAdImpression, presenter: " + mAdPresenterEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    gDebug.d("onNativeAdClicked");
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdClicked();
                    }
                }
            };
            ((NativeAdProvider) adProvider).setCallback(mNativeAdProvideCallback);
            return true;
        } else if (adProvider instanceof BannerAdProvider) {
            // Same forwarding as the native callback, but onAdLoaded takes no data.
            mBannerAdLoadCallback = new BannerAdProviderCallback() {
                @Override
                public void onAdLoaded() {
                    gDebug.d("onBannerAdLoaded");
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    gDebug.d("onBannerAdFailedToLoad, presenter: " + mAdPresenterEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    gDebug.d("onAdImpression, presenter" + mAdPresenterEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    gDebug.d("onBannerAdClicked");
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdClicked();
                    }
                }
            };
            ((BannerAdProvider) adProvider).setCallback(mBannerAdLoadCallback);
            return true;
        }
        gDebug.e("Unrecognized ad provider: " + adProvider);
        return false;
    }

    /**
     * Every early exit returns the new, untouched AdShowResult and skips the timestamps, the
     * callbacks and the reporting below.
     */
    public AdShowResult showAd(Context context, ViewGroup container) {
        gDebug.d("showAd, Presenter: " + mAdPresenterEntity);
        AdShowResult adShowResult = new AdShowResult();
        if (mIsDestroyed) {
            gDebug.w("Presenter is destroyed, cancel show Ad");
            return adShowResult;
        }

        // The policy is checked here as well as in doLoadAd, so an ad loaded earlier can still be
        // refused at show time.
        if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
            gDebug.w("Shouldn't show, cancel show Ad");
            return adShowResult;
        }

        AdProvider loadedAdProvider = getLoadedProvider();
        if (loadedAdProvider == null) {
            gDebug.e("No ad provider is loaded, cancel show ad");
            return adShowResult;
        }
        gDebug.d("showAd for " + mAdPresenterEntity + ", loadedAdProvider: " + ((BaseAdProvider) loadedAdProvider).mAdProviderEntity);

        // renderAdView looks up the loaded provider again and may itself return null.
        View adView = renderAdView(context, container);
        if (adView == null) {
            gDebug.e("adView is null, cancel show ad");
            return adShowResult;
        }
        // The else branch casts to BannerAdProvider. This holds because renderAdView returns null
        // for any other type, and that case already returned above.
        if (loadedAdProvider instanceof NativeAdProvider) {
            mNativeAdPlacement.addToAdContainer(context, adView, container);
            new Runnable() {
                @Override
                public void run() {
                    mNativeAdPlacement.postAddToContainer(context, adView);
                }
            }.run();
        } else {
            BannerAdProvider bannerAdProvider = (BannerAdProvider) loadedAdProvider;
            // The banner placement gets its entity here, while the native placement gets its
            // entity inside renderAdView.
            mBannerAdPlacement.mAdProviderEntity = bannerAdProvider.mAdProviderEntity;
            mBannerAdPlacement.addToAdContainer(context, adView, container);
            bannerAdProvider.isAdCloseable();
            // The show event is reported after the view is attached and before the placement's
            // post-attach step.
            bannerAdProvider.mEventReporter.onAdShown();
            mBannerAdPlacement.postAddToContainer(context, adView);
        }

        String presenterStr = mAdPresenterEntity.mAdPresenterStr;
        AdProviderEntity adProviderEntity = ((BaseAdProvider) loadedAdProvider).mAdProviderEntity;
        // One timestamp feeds both the per-provider and the per-presenter last-show time, so the
        // two stay equal for this show.
        long adShownTime = System.currentTimeMillis();
        AdConfigController.getInstance().setAdLastShowTime(presenterStr, adProviderEntity, adShownTime);
        AdConfigController.getInstance().setAdLastShowTime(presenterStr, adShownTime);

        if (mAdLoadInnerCallback != null) {
            mAdLoadInnerCallback.onAdShown();
        }
        AdConfigController.getInstance().reportAdShown(adProviderEntity.mAdVendor);
        if (AdConfigController.getInstance().shouldShowProviderNameWhenShowAd()) {
            // Shows the provider name in a short toast only when the config enables it.
            Toast.makeText(mAppContext, adProviderEntity.mProviderName, Toast.LENGTH_SHORT).show();
        }
        return adShowResult;
    }
}
