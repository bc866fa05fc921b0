/*
 * Lets an interstitial slot be filled by an interstitial, native or banner provider, handing
 * interstitial providers to the parent presenter and handling the other two itself. For native and
 * banner providers, doLoadAd first checks the show policy, then builds a placement, and for native
 * ads configures the provider before calling loadAd. The callbacks from setAdProviderCallback
 * forward each load, failure, click and impression event to mAdLoadInnerCallback. showAd stores
 * the ad view in mAdView and starts MixInterstitialActivity with this presenter.
 * AddToContainerRunnable later moves that view into the native placement, so showAd relies on
 * doLoadAd having run first for the same provider type.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdShowPolicyHelper;
import com.welvelix.common.ad.MixInterstitialActivity;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.placement.BannerAdPlacement;
import com.welvelix.common.ad.placement.GeneralNativeAdPlacement3;
import com.welvelix.common.ad.placement.GeneralNativeAdPlacement4;
import com.welvelix.common.ad.placement.NativeAdPlacement;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.callback.BannerAdProviderCallback;
import com.welvelix.common.ad.provider.callback.NativeAdProvideCallback;
import com.welvelix.common.ad.provider.model.NativeAdData;

/**
 * Shows an interstitial, native or banner ad as an interstitial
 *
 */
public class MixInterstitialAdPresenter extends InterstitialAdPresenter {

    /**
     * Shared logger for every instance of this presenter.
     */
    public static final ThLog gDebug = ThLog.createCommonLogger(MixInterstitialAdPresenter.class.getSimpleName());

    /**
     * Chooses the native layout: "2" selects GeneralNativeAdPlacement4, while null or any other
     * value selects GeneralNativeAdPlacement3. It is also passed to MixInterstitialActivity when a
     * native ad is shown.
     */
    public String mNativeLayoutType = null;

    /**
     * Created in doLoadAd for native providers and read again in showAd and
     * AddToContainerRunnable, so it must be set before those run.
     */
    public NativeAdPlacement mNativeAdPlacement;
    public BannerAdPlacement mBannerAdPlacement;
    /**
     * Ad view built in showAd for either a native or a banner provider, then read back by
     * AddToContainerRunnable once the activity exists.
     */
    public View mAdView;
    /**
     * The provider callbacks are kept in fields so they stay referenced after
     * setAdProviderCallback returns. destroy drops them.
     */
    public NativeAdProvideCallback mNativeAdProvideCallback;
    public BannerAdProviderCallback mBannerAdLoadCallback;

    public MixInterstitialAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        super(context, presenterEntity, adProviders);
    }

    @Override
    public void destroy(Context context) {
        // Drops the view and both callbacks before the parent's teardown runs, so this presenter
        // no longer holds them after destroy.
        mAdView = null;
        mNativeAdProvideCallback = null;
        mBannerAdLoadCallback = null;

        super.destroy(context);
    }

    @Override
    public boolean doesRecognize(AdProvider adProvider) {
        // Widens the parent's accepted providers to native and banner ones as well as interstitial
        // ones.
        return adProvider instanceof InterstitialAdProvider || adProvider instanceof NativeAdProvider ||
                adProvider instanceof BannerAdProvider;
    }

    @Override
    public boolean isLoaded() {
        // Any provider type other than the three handled below is reported as not loaded.
        AdProvider adProvider = getLoadedProvider();
        if (adProvider == null) {
            gDebug.d("No Loaded Provider, isLoaded: false");
            return false;
        }

        if (adProvider instanceof InterstitialAdProvider) {
            // Interstitial state is tracked by the parent, while native and banner providers
            // expose their own mIsLoaded flag.
            return super.isLoaded();
        } else if (adProvider instanceof NativeAdProvider) {
            return ((NativeAdProvider) adProvider).mIsLoaded;
        } else if (adProvider instanceof BannerAdProvider) {
            return ((BannerAdProvider) adProvider).mIsLoaded;
        }

        gDebug.d("Unrecognized ad provider, isLoaded: false ");
        return false;
    }

    @Override
    public void doLoadAd(Context context, AdProvider adProvider) {

        if (adProvider instanceof InterstitialAdProvider) {
            // Interstitial loading is left entirely to the parent, so the policy check below
            // applies only to native and banner providers.
            super.doLoadAd(context, adProvider);

        } else if (adProvider instanceof NativeAdProvider || adProvider instanceof BannerAdProvider) {
            gDebug.d("Start to load Ad for " + ((BaseAdProvider) adProvider).mAdProviderEntity);

            // When the show policy for this presenter string says no, the ad is rejected before
            // any placement is built or any load starts.
            if (!AdShowPolicyHelper.shouldShow(mAdPresenterEntity.mAdPresenterStr)) {
                if (mAdLoadInnerCallback != null) {
                    mAdLoadInnerCallback.onAdRejected();
                }
                return;
            }

            if (adProvider instanceof NativeAdProvider) {
                NativeAdProvider nativeAdProvider = (NativeAdProvider) adProvider;
                // Example: mNativeLayoutType "2" builds GeneralNativeAdPlacement4, while null or
                // "1" builds GeneralNativeAdPlacement3.
                if (mNativeLayoutType != null && mNativeLayoutType.equals("2")) {
                    mNativeAdPlacement = new GeneralNativeAdPlacement4(context, mAdPresenterEntity.mAdPresenterStr);
                    // Inside this branch the layout type is always "2", so this assigns false.
                    nativeAdProvider.mKeep16x9RatioForCoverView = !"2".equals(mNativeLayoutType);
                } else {
                    mNativeAdPlacement = new GeneralNativeAdPlacement3(context, mAdPresenterEntity.mAdPresenterStr);
                }

                // Config the ads provider
                AdConfigController adConfigController = AdConfigController.getInstance();
                String adPresenterStr = mAdPresenterEntity.mAdPresenterStr;
                AdProviderEntity adProviderEntity = ((BaseAdProvider) adProvider).mAdProviderEntity;
                // checkDataProvider is called before mDataProvider is read on the next line.
                adConfigController.checkDataProvider();
                nativeAdProvider.mVideoStartMuted = adConfigController.mDataProvider.isVideoStartMuted(adPresenterStr, adProviderEntity);
                // Only providers that inflate their own layout receive the placement's layout
                // resource and view ids. Other providers are filled through the placement in
                // showAd.
                if (nativeAdProvider.doesInflateLayoutInProvider()) {
                    nativeAdProvider.mLayoutResId = mNativeAdPlacement.getLayoutResId();
                    nativeAdProvider.mViewIds = mNativeAdPlacement.getViewIdsForAdProvider();
                }
            }

            if (adProvider instanceof BannerAdProvider) {
                mBannerAdPlacement = new BannerAdPlacement(context, mAdPresenterEntity.mAdPresenterStr);
            }

            // Loading starts only after the placement and provider settings above are in place.
            adProvider.loadAd(context);
        } else {
            // An unrecognized provider is reported as rejected instead of being loaded.
            gDebug.d("adsProvider is not valid: " + adProvider);
            if (mAdLoadInnerCallback != null) {
                mAdLoadInnerCallback.onAdRejected();
            }
        }
    }


    @Override
    public boolean setAdProviderCallback(final AdProvider adProvider) {
        if (adProvider instanceof InterstitialAdProvider) {
            return super.setAdProviderCallback(adProvider);
        } else if (adProvider instanceof NativeAdProvider) {
            // Each native provider event is logged and passed through unchanged to
            // mAdLoadInnerCallback when one is set. onAdLoaded ignores the NativeAdData argument,
            // and showAd later reads the provider's mLoadedAdData instead.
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
                    gDebug.e("onNativeAdFailedToLoad, presenter: " + mAdPresenterEntity +
                            ", provider: " + ((BaseAdProvider) adProvider).mAdProviderEntity);

                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdClicked() {
                    gDebug.d("onNativeAdClicked");

                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    gDebug.d(mAdPresenterEntity + " impression");

                    if(mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdImpression();
                    }
                }
            };
            ((NativeAdProvider) adProvider).setCallback(mNativeAdProvideCallback);
            // Returning true means a callback was attached. The unrecognized branch returns false.
            return true;

        } else if (adProvider instanceof BannerAdProvider) {
            // Banner events are forwarded to mAdLoadInnerCallback in the same way as the native
            // ones.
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
                    gDebug.e("onBannerAdFailedToLoad, presenter: " + mAdPresenterEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdClicked() {
                    gDebug.d( "onBannerAdClicked");
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    gDebug.d("onAdImpression, presenter" + mAdPresenterEntity);
                    if (mAdLoadInnerCallback != null) {
                        mAdLoadInnerCallback.onAdImpression();
                    }
                }
            };

            ((BannerAdProvider) adProvider).setCallback(mBannerAdLoadCallback);
            return true;
        } else {
            gDebug.e("Unrecognized ad provider: " + adProvider);
            // Without a callback the provider's events would never reach mAdLoadInnerCallback.
            return false;
        }
    }

    @Override
    public void showAd(Context context, AdProvider adProvider) {
        if (adProvider instanceof InterstitialAdProvider) {
            super.showAd(context, adProvider);
        } else if (adProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) adProvider;
            // Depends on mNativeAdPlacement having been created in doLoadAd for a native provider.
            mNativeAdPlacement.mAdProviderEntity = nativeAdProvider.mAdProviderEntity;
            // Inflate the custom Ad View if provider doesn't inflate the view
            if (nativeAdProvider.doesInflateLayoutInProvider()) {
                mAdView = nativeAdProvider.processViews(context, null);
            } else {

                // For providers that do not inflate their own layout, the placement builds the
                // views from the loaded data. Without that data there is nothing to bind, so the
                // ad is not shown.
                NativeAdData nativeAdData = nativeAdProvider.mLoadedAdData;
                if(nativeAdData == null) {
                    gDebug.e("Native ad data is null, cancel show ad");
                    return;
                }

                mNativeAdPlacement.initView(context, null);
                mNativeAdPlacement.loadData(context, nativeAdData);
                mAdView = nativeAdProvider.processViews(context, mNativeAdPlacement.getViewsForAdProvider());
            }

            // Both native paths end here, and the activity is started only when a view was
            // actually produced.
            if (mAdView == null) {
                gDebug.e("The view return by processViews is null. ");
                return;
            }

            // Add view to placement when activity is created
            MixInterstitialActivity.start(context, this, mNativeLayoutType);
        } else if (adProvider instanceof BannerAdProvider) {
            BannerAdProvider bannerAdProvider = (BannerAdProvider) adProvider;
            // Banner providers supply a ready-made view, so no layout work is needed. The activity
            // is always started with layout type "1" here.
            mAdView = bannerAdProvider.getAdView();
            if(mAdView == null) {
                gDebug.e("adView of bannerAdProvider is null, cancel show ad");
                return;
            }

            // Depends on mBannerAdPlacement having been created in doLoadAd for a banner provider.
            mBannerAdPlacement.mAdProviderEntity = bannerAdProvider.mAdProviderEntity;
            MixInterstitialActivity.start(context, this, "1");
        }
    }

    /**
     * Task that places the presenter's current ad view into its native placement. It keeps the
     * context and presenter so that it can run later.
     */
    public static class AddToContainerRunnable implements Runnable {
        public final Context mContext;
        public final MixInterstitialAdPresenter mPresenter;

        public AddToContainerRunnable(MixInterstitialAdPresenter presenter, Context context) {
            mPresenter = presenter;
            mContext = context;
        }

        @Override
        public void run() {
            // Does nothing unless both the placement and the view exist. A banner-only presenter
            // leaves mNativeAdPlacement null, and after destroy mAdView is null.
            if (mPresenter.mNativeAdPlacement != null && mPresenter.mAdView != null) {
                mPresenter.mNativeAdPlacement.postAddToContainer(mContext, mPresenter.mAdView);
            }
        }
    }
}
