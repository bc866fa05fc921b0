/*
 * Serves a MoPub interstitial slot by loading an AdMob native, banner or interstitial provider
 * described by the server extras. loadInterstitial copies the extras into JSON and wraps them in a
 * ThJSONObject with the remote config reader. It then enforces an optional minimum version code
 * and reads the ad unit id, provider type, banner size, presenter name and native layout type. The
 * resulting provider is wrapped in a MixInterstitialAdPresenter whose callback forwards each event
 * to MoPub's listener. showInterstitial and onInvalidate act on the presenter and context stored
 * by the last load, so loading must come first.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.admob.provider.AdmobBannerAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobInterstitialAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeAdProvider;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.MixInterstitialAdPresenter;
import com.welvelix.common.ad.presenter.callback.InterstitialAdCallback;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.ThJSONObject;
import com.welvelix.common.util.AndroidUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixInterstitialCustomEvent extends CustomEventInterstitial {

    public static final ThLog gDebug = ThLog.createCommonLogger("MixInterstitialCustomEvent");
    /**
     * Stored by loadInterstitial for later use by showInterstitial and onInvalidate.
     */
    public Context mContext;
    public MixInterstitialAdPresenter mAdPresenter;
    public InterstitialAdCallback mAdCallback;

    @Override
    public void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.mContext = context;
        JSONObject jsonObject = new JSONObject();
        // A key whose put fails is logged and skipped, and the remaining extras are still copied.
        for (String key : serverExtras.keySet()) {
            try {
                jsonObject.put(key, serverExtras.get(key));
            } catch (JSONException e) {
                gDebug.e(e);
            }
        }
        gDebug.d("server params:" + jsonObject.toString());

        ThJSONObject thJSONObject = new ThJSONObject(jsonObject, AppRemoteConfigController.getInstance().mJsonReader);
        long minVersionCode = thJSONObject.getLong("minVersionCode", 0);
        // A missing or zero minVersionCode skips the check. For example, minVersionCode 120 with
        // an installed version code of 115 fails the load, while 120 or above passes.
        if (minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionCode(context, context.getPackageName());
            // If the installed version cannot be read, the load fails instead of proceeding
            // unchecked.
            if (versionInfo == null) {
                gDebug.e("Version code is null");
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
            if(versionInfo.versionCode < minVersionCode) {
                gDebug.d("Current version code is less than min version code. Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
        }

        AdProvider adProvider = null;
        String adUnitId = thJSONObject.mReader.getString(thJSONObject.mJsonObject, "", null);
        gDebug.d(adUnitId + "");
        // A missing ad unit id, a missing provider type or an unsupported type leaves adProvider
        // null, and the check below reports that as a failure.
        if (TextUtils.isEmpty(adUnitId)) {
            gDebug.d("AdUnitId is null");
        } else {
            String providerType = thJSONObject.mReader.getString(thJSONObject.mJsonObject, "providerType", null);
            gDebug.d("ProviderType: " + providerType);
            if (TextUtils.isEmpty(providerType)) {
                gDebug.d("ProviderType is null");
            } else {
                if("Admob-Native".equals(providerType)) {
                    // Each supported type gets an AdProviderEntity built over the same extras
                    // JSON.
                    AdProviderEntity adProviderEntity = new AdProviderEntity(
                        "Admob-Native", "Admob-Native-Mopub", thJSONObject);
                    adProvider = new AdmobNativeAdProvider(context, adProviderEntity,adUnitId);
                } else if ("Admob-Banner".equals(providerType)) {
                    String adSizeStr = thJSONObject.mReader.getString(thJSONObject.mJsonObject, "adSize", null);
                    // Size string is "width,height"
                    AdSize adSize = null;
                    // Example: "320,50" gives AdSize(320, 50); "320" has one part and logs a
                    // warning; "a,50" throws inside the try and is logged. Both failures leave
                    // adSize null.
                    if (!TextUtils.isEmpty(adSizeStr)) {
                        String[] sizeParts = adSizeStr.split(",");
                        if (sizeParts.length < 2) {
                            gDebug.w("AdSize string is invalid:" + adSizeStr);
                        } else {
                            try {
                                adSize = new AdSize(Integer.valueOf(sizeParts[0].trim()), Integer.valueOf(sizeParts[1].trim()));
                            } catch (Exception e) {
                                gDebug.e(e);
                            }
                        }
                    }
                    // A missing or unparsable size falls back to MEDIUM_RECTANGLE.
                    adSize = adSize == null ? AdSize.MEDIUM_RECTANGLE : adSize;
                    AdProviderEntity adProviderEntity = new AdProviderEntity(
                        "Admob-Banner", "Admob-Banner-Mopub", thJSONObject);
                    adProvider = new AdmobBannerAdProvider(context, adProviderEntity, adUnitId, adSize);
                } else if("Admob-Interstitial".equals(providerType)) {
                    AdProviderEntity adProviderEntity = new AdProviderEntity(
                        "Admob-Interstitial", "Admob-Interstitial-Mopub", thJSONObject);
                    adProvider = new AdmobInterstitialAdProvider(context, adProviderEntity, adUnitId);
                } else {
                    gDebug.d("Unsupported provider type:" + providerType);
                }
            }
        }

        if (adProvider == null) {
            gDebug.e("Failed to create AdProvider");
            // Every earlier path that produced no provider ends here, with MoPub told UNSPECIFIED.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        // Without an adPresenterStr extra, the presenter is named "I_MopubMix".
        String adPresenterStr = thJSONObject.mReader.getString(thJSONObject.mJsonObject, "adPresenterStr", "I_MopubMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);

        // The presenter gets a one-element provider array holding the provider built above.
        mAdPresenter = new MixInterstitialAdPresenter(context, adPresenterEntity, new AdProvider[]{adProvider});
        // Layout types: "0" auto, "1" card, "2" fullscreen
        String nativeLayoutType = thJSONObject.mReader.getString(thJSONObject.mJsonObject, "nativeLayoutType", null);
        // A null layout type becomes "1", and any value other than "0" is kept as given. "0" is
        // resolved here from the provider and its native ad.
        if(nativeLayoutType != null) {
            if(nativeLayoutType.equals("0")) {
                if(adProvider instanceof AdmobNativeAdProvider) {
                    UnifiedNativeAd unifiedNativeAd = ((AdmobNativeAdProvider)adProvider).mNativeAd;
                    // A non-native provider, a null native ad or null media content all resolve to
                    // card "1".
                    if(unifiedNativeAd == null) {
                        nativeLayoutType = "1";
                    } else {
                        unifiedNativeAd.getMediaContent();
                        if(unifiedNativeAd.getMediaContent() == null) {
                            nativeLayoutType = "1";
                        } else if(unifiedNativeAd.getMediaContent().getAspectRatio() < 1) {
                            gDebug.d("width > heigth, use fullscreen style");
                            nativeLayoutType = "2";
                        } else {
                            gDebug.d("width > heigth, use card style");
                            nativeLayoutType = "1";
                        }
                    }
                } else {
                    nativeLayoutType = "1";
                }
            }
        } else {
            nativeLayoutType = "1";
        }
        // Layout type and tracking flag are set before loadAd so they apply to this load.
        mAdPresenter.mNativeLayoutType = nativeLayoutType;
        mAdPresenter.mIsTrackForceDisabled = true;


        // Maps each presenter event onto the matching MoPub listener call. Errors are reported as
        // UNSPECIFIED, and the adType passed to onAdLoaded is ignored.
        mAdCallback = new InterstitialAdCallback() {
            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);
                customEventInterstitialListener.onInterstitialClicked();
            }

            @Override
            public void onAdClosed() {
                customEventInterstitialListener.onInterstitialDismissed();
            }

            @Override
            public void onAdError() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
                customEventInterstitialListener.onInterstitialImpression();
            }

            @Override
            public void onAdLoaded(String adType) {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);
                customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onAdShown() {
                MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
                customEventInterstitialListener.onInterstitialShown();
            }
        };

        // The callback is attached before loadAd so events raised during the load reach MoPub.
        mAdPresenter.mAdCallback = mAdCallback;
        mAdPresenter.loadAd(mContext);
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    @Override
    public void onInvalidate() {
        // The presenter is destroyed with the context from the last load. If loading failed before
        // a presenter existed, only the callback field is cleared.
        mAdCallback = null;
        if (mAdPresenter != null) {
            mAdPresenter.destroy(mContext);
        }
    }

    @Override
    public void showInterstitial() {
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_ATTEMPTED);
        // Without a presenter from a successful load, only the log events are emitted.
        if (mAdPresenter != null) {
            mAdPresenter.showAd(mContext);
        }
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
    }

}
