/*
 * Builds ad presenters for named placements and manages the load/show cycle of interstitial ads. A
 * presenter string is first gated by initialization state, remote ad configuration and the
 * always/never-show switches. Its configured provider entities are then turned into AdProviders
 * through vendor-keyed factories, with vendor enablement and per-day show caps applied.
 * Native/banner presenters are reused from NativeBannerAdPreloadController when a preloaded one
 * has not timed out, otherwise built fresh. Interstitial presenters live in
 * InterstitialAdController's map from load until show, when they move to its shown map.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.admob.AdmobAdProviderFactory;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdConfigHost;
import com.welvelix.common.ad.config.AdResourceType;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.mopub.MopubAdProviderFactory;
import com.welvelix.common.ad.placement.BannerAdPlacement;
import com.welvelix.common.ad.placement.NativeAdPlacement;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.BaseAdPresenter;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeAndBannerAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.callback.AdResourcePreloadConfig;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;
import com.welvelix.common.ad.resourceload.AdResourceLoader;
import com.welvelix.common.remoteconfig.ThJSONObject;
import com.welvelix.common.track.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AdController is a public client-side interface to control multiple ad providers from multiple ad presenter.
 */
public class AdController {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Must be true before any presenter is created, loaded or shown; the constructor leaves it
     * false.
     */
    public volatile boolean mInitialized;

    /**
     * Listeners of this type are collected in mInitListeners.
     */
    public interface InitListener {
        /**
         * 所有Factory初始化完成
         */
        void onInitialized();
    }

    // 单例对象变量
    public static volatile AdController gInstance;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock keep
     * two threads from each building an instance.
     */
    public static AdController getInstance() {
        if (gInstance == null) {
            synchronized (AdController.class) {
                if (gInstance == null) {
                    gInstance = new AdController();
                }
            }
        }
        return gInstance;
    }

    /**
     * Each factory is stored under its own mAdVendor string, and createAdProviders finds factories
     * by the vendor named in each provider entity.
     */
    public AdController() {
        mAdProviderFactoriesMap = new HashMap<>();
        mInitialized = false;

        // Create AdProviderFactories for admob and mopub
        BaseAdProviderFactory admob = new AdmobAdProviderFactory();
        mAdProviderFactoriesMap.put(admob.mAdVendor, admob);
        BaseAdProviderFactory mopub = new MopubAdProviderFactory();
        mAdProviderFactoriesMap.put(mopub.mAdVendor, mopub);

        mInitListeners = new HashSet<>();
    }

    // Varialbes for AdProvider
    public Map<String, AdProviderFactory> mAdProviderFactoriesMap;

    // Variables for AdPresenter
    public BaseAdPresenterFactory mAdPresenterFactory;

    /**
     * The general gates run on the original presenter string, but enablement and provider lookup
     * use mAdPresenterStr, which may be a different, mapped name.
     */
    public InterstitialAdPresenter createInterstitialAdPresenter(Context context, AdPresenterEntity adPresenterEntity) {
        String adPresenterStr = adPresenterEntity.mOriginalAdPresenterStr;
        if (!preCheckBeforeCreateAdPresenter(adPresenterStr)) {
            return null;
        }

        String realAdPresenterStr = adPresenterEntity.mAdPresenterStr;
        if (!isPresenterEnabled(realAdPresenterStr)) {
            gDebug.d("Ads not enabled, adPresenterStr: " + realAdPresenterStr);
            return null;
        }

        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), realAdPresenterStr);
        // createAdProviders returns null when no entities are configured and an empty array when
        // every entity was rejected; both count as failure here.
        if (adProviders == null || adProviders.length <= 0) {
            gDebug.e("Failed to get or create adProviders of Presenter: " + realAdPresenterStr);
            return null;
        }

        return mAdPresenterFactory.createInterstitialAdPresenter(context.getApplicationContext(), adPresenterEntity, adProviders);
    }

    /**
     * Returns false when not initialized, when the string is empty or when the presenter is
     * disabled; the order matters because the initialization check runs before the factory check
     * that throws.
     */
    public final boolean preCheckBeforeCreateAdPresenter(String adPresenterStr) {
        // 初始化之后才允许生成Ad Presenter
        if (!mInitialized) {
            gDebug.w("Is not inited, return null");
            return false;
        }

        if (mAdPresenterFactory == null) {
            throw new IllegalArgumentException("AdPresenterFactory must be set.");
        }

        if (TextUtils.isEmpty(adPresenterStr)) {
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            gDebug.d("Ad is disabled. AdPresenterStr: " + adPresenterStr);
            return false;
        }

        // The always-show switch wins: with always-show true the result is true even if never-show
        // is also true; only with always-show false does never-show decide.
        boolean ret = true;
        boolean adShowAlwaysEnable = AdConfigController.getInstance().shouldAlwaysShowAd();
        if (!adShowAlwaysEnable) {
            ret = !AdConfigController.getInstance().shouldNeverShowAd();
        }
        gDebug.d("preCheckBeforeCreateAdPresenter, ret: " + ret);
        return ret;
    }

    /**
     * checkDataProvider runs before mDataProvider is read, so the data provider is in place for
     * the lookup.
     */
    public boolean isPresenterEnabled(String adPresenterStr) {
        if (!mInitialized) {
            gDebug.e("Is not inited, return false for isPresenterEnabled");
            return false;
        }
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        return adConfigController.mDataProvider.isPresenterEnabled(adPresenterStr);
    }

    /**
     * Walks the configured provider entities in order and keeps only those that pass every check,
     * so the returned array can be shorter than the configuration or empty.
     */
    public final AdProvider[] createAdProviders(Context context, String adPresenterStr) {
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        AdProviderEntity[] adProviderEntities =
                adConfigController.mDataProvider.getProviderStrs(adPresenterStr);
        if (adProviderEntities == null || adProviderEntities.length <= 0) {
            gDebug.e("Failed to get providerStrs of " + adPresenterStr);
            return null;
        }

        gDebug.d("Get ad providers for " + adPresenterStr);

        List<AdProvider> adProviders = new ArrayList<>();
        for (AdProviderEntity entity: adProviderEntities) {
            gDebug.d("AdProvider: " + entity.toString());
            AdProviderFactory providerFactory =
                    mAdProviderFactoriesMap.get(entity.mAdVendor);
            if (providerFactory == null) {
                gDebug.e("Failed to get AdProviderFactory by adProviderEntity: " + entity);
                continue;
            }

            BaseAdProviderFactory baseAdProviderFactory = (BaseAdProviderFactory) providerFactory;
            BaseAdProviderFactory.gDebug.d("Create adProvider. AdPresenterStr: " + adPresenterStr
                    + ", adProvider: " + entity.toString() + ", adVendor: " + baseAdProviderFactory.mAdVendor);
            AdProvider adProvider;
            // A factory without a vendor, or one whose vendor differs from the entity's, yields no
            // provider.
            if (TextUtils.isEmpty(baseAdProviderFactory.mAdVendor)) {
                BaseAdProviderFactory.gDebug.w("Cannot get adVendor for adProvider. AdProvider: " + entity.toString());
                adProvider = null;
            } else if (!baseAdProviderFactory.mAdVendor.equals(entity.mAdVendor)) {
                BaseAdProviderFactory.gDebug.d("AdVendors are not consistent. AdProviderEntity's AdVendor: "
                        + entity.mAdVendor + ", AdVendor in Factory: " + baseAdProviderFactory.mAdVendor);
                adProvider = null;
            } else {
                // Factories are initialized lazily on first use; the second check catches an init
                // call that did not leave the factory initialized.
                if (!baseAdProviderFactory.mInited) {
                    baseAdProviderFactory.init(context);
                }
                if (!baseAdProviderFactory.mInited) {
                    BaseAdProviderFactory.gDebug.e("Fail to init when create");
                    adProvider = null;
                } else {
                    AdConfigController configController = AdConfigController.getInstance();
                    configController.checkDataProvider();
                    // Vendor enablement uses the same precedence as
                    // preCheckBeforeCreateAdPresenter: always-show keeps the vendor on, otherwise
                    // never-show turns it off.
                    boolean isVendorEnabled = false;
                    if (configController.isAdVendorEnabled(baseAdProviderFactory.mAdVendor)) {
                        isVendorEnabled = true;
                        if (!configController.shouldAlwaysShowAd()) {
                            isVendorEnabled = !configController.shouldNeverShowAd();
                        }
                    }

                    if (!isVendorEnabled) {
                        BaseAdProviderFactory.gDebug.w("AdVendor of adProvider is not enabled. Don't create adProvider. AdProvider: "
                                + entity.toString() + ", Vendor: " + baseAdProviderFactory.mAdVendor);
                        adProvider = null;
                    } else {
                        configController.checkDataProvider();
                        // A cap of zero or less means unlimited. Example: cap 3 with 3 shows
                        // recorded today skips this vendor; if the stored last-show date differs
                        // from today, the count is first reset to 0 and the vendor passes.
                        long adMaxShowTimes = configController.mDataProvider.getAdMaxShowTimes(baseAdProviderFactory.mAdVendor);
                        boolean reachesMaxShowTimes = false;
                        if (adMaxShowTimes > 0L) {
                            String adVendor = baseAdProviderFactory.mAdVendor;
                            String currentDate = configController.getCurrentDate();
                            String lastShowDate = AdConfigHost.getValue(configController.mDataProvider.mAppContext,
                                    "ad_last_show_date_" + adVendor, null);
                            // 日期变化后重置今日的展示次数
                            if (lastShowDate != null && !lastShowDate.equals(currentDate)) {
                                configController.mDataProvider.setAdShowTimesToday(adVendor, 0);
                            }
                            long showTimesToday = configController.mDataProvider.getAdShowTimesToday(adVendor);
                            if (showTimesToday >= adMaxShowTimes) {
                                BaseAdProviderFactory.gDebug.d("Ad reaches the max ad show times. Max Show Time: "
                                        + adMaxShowTimes + ", Ad Vendor: " + baseAdProviderFactory.mAdVendor
                                        + ", Show Times: " + showTimesToday);
                                reachesMaxShowTimes = true;
                            }
                        }
                        if (reachesMaxShowTimes) {
                            adProvider = null;
                        } else {
                            adProvider = baseAdProviderFactory.createAdProvider(context, adPresenterStr, entity);
                        }
                    }
                }
            }

            // Native providers get a preload config that asks the remote data provider on each
            // call.
            if (adProvider instanceof NativeAdProvider) {
                NativeAdProvider nativeAdProvider = (NativeAdProvider)adProvider;
                nativeAdProvider.mAdResourceLoadConfig = new AdResourcePreloadConfigImpl();
            }
            if (adProvider != null) {
                adProviders.add(adProvider);
            } else {
                gDebug.e("Failed to generate AdProvider for " + adPresenterStr + "_" + entity.mProviderName);
            }
        }
        // Order of the array follows the configured entity order, minus the rejected ones.
        return adProviders.toArray(new AdProvider[0]);
    }


    /**
     * Ignores the resource type: preloading is on or off for all types together, read fresh on
     * each call.
     */
    public static class AdResourcePreloadConfigImpl implements AdResourcePreloadConfig {

        public AdResourcePreloadConfigImpl() {}

        @Override
        public boolean needPreload(AdResourceType adResourceType) {
            AdConfigController adConfigController = AdConfigController.getInstance();
            adConfigController.checkDataProvider();
            return adConfigController.mDataProvider.isAdResourcePreloadEnabled();
        }
    }

    /**
     * Prefers a preloaded or still-preloading presenter for the same entity and builds a new one
     * only when none exists or the preloaded one timed out.
     */
    public NativeAndBannerAdPresenter createNativeAndBannerAdPresenter(Context context, String adPresenterStr) {
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.NativeAndBanner);
        if (!preCheckBeforeCreateAdPresenter(adPresenterEntity.mOriginalAdPresenterStr)) {
            return null;
        }

        // 如果存在ThAdPresenter的预加载，则先看看是否能直接用
        if (NativeBannerAdPreloadController.getInstance().isPreloaded(adPresenterEntity) ||
                NativeBannerAdPreloadController.getInstance().isPreloading(adPresenterEntity)) {
            // popupAdPresenter is keyed by the mapped string, so the presenter is taken out of the
            // preload controller, and another caller will not get the same instance.
            NativeAndBannerAdPresenter preloadedAdPresenter =
                    NativeBannerAdPreloadController.getInstance().popupAdPresenter(adPresenterEntity.mAdPresenterStr);
            boolean isDataTimeout = false;
            // 仍在加载中的Presenter不做超时检测
            if (preloadedAdPresenter.mIsLoaded) {
                isDataTimeout = true;
                do {
                    if (!preloadedAdPresenter.mIsLoaded) {
                        NativeAndBannerAdPresenter.gDebug.d("Not loaded. Data is timeout.");
                        break;
                    }

                    AdProvider loadedAdprovider = preloadedAdPresenter.getLoadedProvider();
                    if (loadedAdprovider == null) {
                        NativeAndBannerAdPresenter.gDebug.e("No ad provider is loaded. Data is timeout.");
                        break;
                    }

                    boolean isLoadedProviderDataTimeout = loadedAdprovider.isLoadedDataTimeout();
                    if (isLoadedProviderDataTimeout)
                        break;

                    isDataTimeout = false;
                } while (false);
            }

            // A timed-out presenter is destroyed and the code falls through to build a fresh one
            // below.
            if (isDataTimeout) {
                // 处理Presenter的数据超时的情况
                gDebug.d("PreloadedAdPresenter is timeout.");
                preloadedAdPresenter.destroy(context);
            } else {
                // 未超时，可以直接使用
                gDebug.d("Return preloading or preloaded NativeAndBannerAdPresenter");
                BaseAdPresenter.gDebug.d("Change adPresenterStr from " + preloadedAdPresenter.mAdPresenterEntity + adPresenterEntity);
                // The reused presenter may have been preloaded for another entity, so its entity
                // and both placements are replaced with ones built for this request.
                preloadedAdPresenter.mAdPresenterEntity = adPresenterEntity;
                Pair<NativeAdPlacement, BannerAdPlacement> adPlacements =
                        AdController.getInstance().createNativeAndBannerAdPlacement(context, adPresenterEntity);
                preloadedAdPresenter.mNativeAdPlacement = adPlacements.first;
                preloadedAdPresenter.mBannerAdPlacement = adPlacements.second;
                AdProvider loadedAdProvider = preloadedAdPresenter.getLoadedProvider();
                if (loadedAdProvider instanceof NativeAdProvider) {
                    NativeAdProvider nativeAdProvider = (NativeAdProvider) loadedAdProvider;
                    // Only providers that inflate their own layout need the new layout and view
                    // ids; an already loaded one is refreshed at once so its view matches the new
                    // placement.
                    if (nativeAdProvider.doesInflateLayoutInProvider()) {
                        nativeAdProvider.mLayoutResId = preloadedAdPresenter.mNativeAdPlacement.getLayoutResId();
                        nativeAdProvider.mViewIds = preloadedAdPresenter.mNativeAdPlacement.getViewIdsForAdProvider();
                        if (nativeAdProvider.mIsLoaded) {
                            nativeAdProvider.refreshLayout();
                        }
                    }
                }
                return preloadedAdPresenter;
            }
        }
        // Unlike the interstitial path, the presenter is built with the caller's context, while
        // providers still use the application context.
        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPresenterEntity.mAdPresenterStr);
        if (adProviders == null || adProviders.length <= 0) {
            gDebug.e("Failed to get or create adProviders of Presenter: " + adPresenterEntity);
            return null;
        }
        return mAdPresenterFactory.createNativeAndBannerAdPresenter(context, adPresenterEntity, adProviders);
    }

    /**
     * In MVP mode the remote flag MVPUseOriginalNativeAdPlacement, read per original presenter
     * string and defaulting to false, picks the original string over the mapped one; outside MVP,
     * and when the config is absent, the mapped string is used.
     */
    public Pair<NativeAdPlacement, BannerAdPlacement> createNativeAndBannerAdPlacement(Context context, AdPresenterEntity adPresenterEntity) {
        String nativeBannerAdPlacementStr;
        if (adPresenterEntity.mUsingMVP) {
            ThJSONObject adConfigData = AdRemoteConfigHelper.getAdConfigData();
            boolean bUseOriginalNativeAdPlacement = adConfigData != null
                    && adConfigData.getBooleanWithYesOrNo(new String[]{"MVPUseOriginalNativeAdPlacement",
                    adPresenterEntity.mOriginalAdPresenterStr}, false);
            if (bUseOriginalNativeAdPlacement) {
                nativeBannerAdPlacementStr = adPresenterEntity.mOriginalAdPresenterStr;
            } else {
                nativeBannerAdPlacementStr = adPresenterEntity.mAdPresenterStr;
            }
        } else {
            nativeBannerAdPlacementStr = adPresenterEntity.mAdPresenterStr;
        }
        NativeAdPlacement nativeAdPlacement = mAdPresenterFactory.createNativeAdPlacement(context, nativeBannerAdPlacementStr);
        BannerAdPlacement bannerAdPlacement = new BannerAdPlacement(context, nativeBannerAdPlacementStr);
        return new Pair<>(nativeAdPlacement, bannerAdPlacement);
    }

    /**
     * True only when a presenter is loaded and its data has not timed out.
     */
    public boolean isInterstitialAdLoaded(Context context, String adPresenterStr) {
        if (!mInitialized) {
            gDebug.e("Is not inited, return false for isAdLoaded");
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);
        // 检测是否有Presenter的对象
        if (!InterstitialAdController.getInstance(context).isLoaded(adPresenterEntity)) {
            gDebug.d("Not loaded. AdPresenter: " + adPresenterEntity);
            return false;
        } else if (InterstitialAdController.getInstance(context).isTimeout(adPresenterEntity)) {
            gDebug.d("Loaded but already timeout. Return false for isInterstitialAdLoaded");
            return false;
        }
        return true;
    }


    /**
     * 加载全屏广告
     */
    public boolean loadInterstitialAd(Context context, String adPresenterStr) {
        // Load steps, each able to return false: initialization, network, enablement, show policy,
        // an in-flight load, and a loaded ad that is still fresh. Only then is the old presenter
        // replaced and a new load started.
        if (!mInitialized) {
            gDebug.e("Is not inited, cancel loadInterstitialAd: " + adPresenterStr);
            return false;
        }

        // Defaults to unavailable, so a missing ConnectivityManager also cancels the load.
        boolean isNetworkUnavailable = true;
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            isNetworkUnavailable = ni == null || !ni.isAvailable();
        }
        if (isNetworkUnavailable) {
            gDebug.e("Network is not available, cancel preload");
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            gDebug.e("Not enabled. Cancel loadInterstitialAd. AdPresenterStr:" + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);

        // 检测对应的Presenter是否要显示Ads
        AdController adController = AdController.getInstance();
        boolean shouldShow;
        if (!adController.mInitialized) {
            gDebug.e("Is not inited, return false for shouldShow");
            shouldShow = false;
        } else if (!adController.isPresenterEnabled(adPresenterEntity.mOriginalAdPresenterStr)) {
            gDebug.d("Not enabled. AdPresenterStr: " + adPresenterEntity.mOriginalAdPresenterStr);
            shouldShow = false;
        } else {
            // The show-policy check uses the mapped presenter string, while enablement was checked
            // on the original one.
            shouldShow = AdShowPolicyHelper.shouldShow(adPresenterEntity.mAdPresenterStr);
        }
        if (!shouldShow) {
            gDebug.d(adPresenterEntity + " should not show ads");
            return false;
        }

        // 检测全屏广告是否正在加载
        boolean isLoading = false;
        // A presenter already loading for the same string blocks a second load.
        if (!AdController.getInstance().mInitialized) {
            gDebug.e("Is not inited, return false for isInterstitialAdLoading");
        } else {
            AdPresenterEntity loadingAdPresenterEntity =
                    new AdPresenterEntity(adPresenterEntity.mAdPresenterStr, AdPresenterType.Interstitial);
            BaseAdPresenter adPresenter = InterstitialAdController.getInstance(context).mAdPresenterMap
                    .get(loadingAdPresenterEntity.mAdPresenterStr);
            if (adPresenter != null)
                isLoading = adPresenter.isLoading();
        }
        if (isLoading) {
            gDebug.d(adPresenterEntity + " is already loading.");
            return false;
        }

        // 检测是否有Presenter的对象
        if (InterstitialAdController.getInstance(context).isLoaded(adPresenterEntity)) {
            if (InterstitialAdController.getInstance(context).isTimeout(adPresenterEntity)) {
                EasyTracker.getInstance().sendEvent("ad_timeout_Interstitial", null);
                gDebug.d(adPresenterEntity + " is already loaded but timeout. Load new ads again");
            } else {
                gDebug.d(adPresenterEntity + " is already loaded and not time out. Don't load again.");
                return false;
            }
        }

        InterstitialAdController interstitialAdController = InterstitialAdController.getInstance(context);
        // Any stale presenter under this key is destroyed and removed before the new one is
        // created, so the map holds at most one per presenter string.
        InterstitialAdPresenter oldAdPresenter = interstitialAdController.mAdPresenterMap.get(adPresenterEntity.mAdPresenterStr);
        if (oldAdPresenter != null) {
            oldAdPresenter.destroy(interstitialAdController.mAppContext);
            interstitialAdController.mAdPresenterMap.remove(adPresenterEntity.mAdPresenterStr);
        }
        InterstitialAdPresenter adPresenter =
                AdController.getInstance().createInterstitialAdPresenter(interstitialAdController.mAppContext, adPresenterEntity);
        if (adPresenter == null) {
            InterstitialAdController.gDebug.e("Create adPresenter failed, adPresenterEntity:" + adPresenterEntity);
            return false;
        }
        // The callback is attached before loadAd so events raised during loading reach
        // InterstitialAdController.
        adPresenter.mAdCallback = interstitialAdController.new CustomAdCallback(adPresenterEntity);
        adPresenter.loadAd(interstitialAdController.mAppContext);
        interstitialAdController.pushAdPresenter(adPresenterEntity.mAdPresenterStr, adPresenter);
        return true;
    }

    /**
     * 显示已经加载好的全屏广告
     */
    public boolean showInterstitialAdIfLoaded(Context context, String adPresenterStr) {
        if (!mInitialized) {
            gDebug.e("Is not inited, cancel showInterstitialAd: " + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);

        if (!InterstitialAdController.getInstance(context).isLoaded(adPresenterEntity)) {
            gDebug.w("Not loaded. Cancel to show.  AdPresenter Entity: " + adPresenterEntity);
            return false;
        } else if (InterstitialAdController.getInstance(context).isTimeout(adPresenterEntity)) {
            gDebug.d("Already timeout. Cancel to show. AdPresenter: " + adPresenterEntity);
            return false;
        }

        InterstitialAdController interstitialAdController = InterstitialAdController.getInstance(context);
        InterstitialAdPresenter adPresenter = interstitialAdController.mAdPresenterMap.get(adPresenterEntity.mAdPresenterStr);
        if (adPresenter == null) {
            InterstitialAdController.gDebug.d(adPresenterEntity + " does not exist in map, cancel show");
            return false;
        }
        if (!adPresenter.isLoaded()) {
            InterstitialAdController.gDebug.d(adPresenterEntity + " does not loaded, cancel show");
            return false;
        }
        adPresenter.showAd(interstitialAdController.mAppContext);
        // After showing, the presenter moves to the shown map, so the next loadInterstitialAd for
        // this string finds no presenter and loads a new ad.
        interstitialAdController.mShownAdPresenterMap.put(adPresenterEntity.mAdPresenterStr, adPresenter);
        interstitialAdController.mAdPresenterMap.remove(adPresenterEntity.mAdPresenterStr);
        return true;
    }



    /**
     * Stored on the AdResourceLoadController singleton, so it applies to all ad resource loading,
     * not to this instance alone.
     */
    public void setAdResourceLoader(AdResourceLoader adResourceLoader) {
        AdResourceLoadController.getInstance().mAdResourceLoader = adResourceLoader;
    }

    /**
     * Filled only through direct access to this field.
     */
    public Set<InitListener> mInitListeners;

}
