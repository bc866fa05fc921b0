/*
 * Serves a single Admob native ad or Admob banner ad inside a MoPub native ad slot by adapting
 * MoPub's custom-event contract to the app's own presenter. loadNativeAd copies MoPub's server
 * extras into JSON, applies an optional minimum-version gate, builds one provider from
 * providerType, wraps it in a NativeAndBannerAdPresenter, and relays the presenter's callbacks to
 * MoPub's listener through a MixNativeAd. renderAdView and triggerAdShown are public entry points
 * for drawing the loaded ad and reporting that it was shown. onInvalidate tears the presenter and
 * ad down. mImpressionSent is shared by the callback and triggerAdShown, so each loaded ad reports
 * at most one impression.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdController;
import com.welvelix.common.ad.admob.provider.AdmobBannerAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeAdProvider;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.placement.BannerAdPlacement;
import com.welvelix.common.ad.placement.NativeAdPlacement;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.NativeAndBannerAdPresenter;
import com.welvelix.common.ad.presenter.callback.NativeAndBannerAdCallbackAdapter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.BaseRemoteConfigController;
import com.welvelix.common.remoteconfig.ThJSONObject;
import com.welvelix.common.util.AndroidUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于Mopub广告平台，混合显示NativeAd和BannerAd
 */
public class MixNativeCustomEvent extends CustomEventNative {
    public static final ThLog gDebug = ThLog.createCommonLogger("MixNativeCustomEvent");

    /**
     * Context from the latest loadNativeAd, kept so onInvalidate can pass it to the presenter's
     * destroy.
     */
    public Context mContext;

    public NativeAndBannerAdPresenter mAdPresenter;
    public MixNativeAd mMixNativeAd;
    public NativeAndBannerAdCallbackAdapter mAdCallback;

    /**
     * True when the created provider is a BannerAdProvider; triggerAdShown only reports
     * impressions in that case.
     */
    public boolean mIsBanner;

    /**
     * Cleared on each successful load and set by whichever of onAdImpression or triggerAdShown
     * reports first.
     */
    public boolean mImpressionSent = false;

    @Override
    public void loadNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener,
        Map<String, Object> localExtras, Map<String, String> serverExtras) {

        mContext = context;

        // Server extras arrive as strings; copying them into a JSONObject lets ThJSONObject read
        // them with the remote-config reader. A key whose put fails is logged and skipped, and the
        // load goes on.
        JSONObject serverParams = new JSONObject();
        for (String key : serverExtras.keySet()) {
            try {
                serverParams.put(key, serverExtras.get(key));
            } catch (JSONException e) {
                gDebug.e(e);
            }
        }

        gDebug.d("server params:" + serverParams.toString());

        // Parse response json
        BaseRemoteConfigController remoteConfigController = AppRemoteConfigController.getInstance();
        ThJSONObject jsonObject = new ThJSONObject(serverParams, remoteConfigController.mJsonReader);
        // A missing or zero minVersionCode turns the gate off. For example, minVersionCode 120
        // with installed version 118 fails the load with UNSPECIFIED before any provider is made.
        long minVersionCode = jsonObject.getLong("minVersionCode", 0);
        if (minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionCode(context, context.getPackageName());
            // If the installed version can't be read, the load fails rather than assuming the app
            // is new enough.
            if (versionInfo == null) {
                gDebug.e("Version code is null");
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            } else {
                if (versionInfo.versionCode < minVersionCode) {
                    gDebug.d("Current version code is less than min version code. Current Version Code: " + versionInfo.versionCode
                        + ", minVersionCode: " + minVersionCode);
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                    return;
                }
            }
        }

        // Stays null unless an ad unit id and a supported providerType are both present; every
        // such gap ends in the single failure report below.
        BaseAdProvider adProvider = null;
        String adUnitId = jsonObject.mReader.getString(jsonObject.mJsonObject, "", null);
        gDebug.d(adUnitId + "");
        if (TextUtils.isEmpty(adUnitId)) {
            gDebug.d("AdUnitId is null");
        } else {
            String providerType = jsonObject.mReader.getString(jsonObject.mJsonObject, "providerType", null);
            gDebug.d("ProviderType: " + providerType);
            if (TextUtils.isEmpty(providerType)) {
                gDebug.d("ProviderType is null");
            } else {
                // Only these two providerType strings are recognised, by exact match.
                if ("Admob-Native".equals(providerType)) {
                    adProvider = new AdmobNativeAdProvider(context,
                        new AdProviderEntity("Admob-Native", "Admob-Native-Mopub", jsonObject), adUnitId);
                } else if ("Admob-Banner".equals(providerType)) {
                    // adSize is read as "width,height". For example, "320, 100" splits to "320"
                    // and " 100", which trim to a 320x100 size. Fewer than two parts or a
                    // non-numeric part leaves adSize null, and parts after the second are ignored.
                    String adSizeString = jsonObject.mReader.getString(jsonObject.mJsonObject, "adSize", null);
                    AdSize adSize = null;
                    if (!TextUtils.isEmpty(adSizeString)) {
                        String[] adSizeArray = adSizeString.split(",");
                        if (adSizeArray.length < 2) {
                            gDebug.w("AdSize string is invalid:" + adSizeString);
                        } else {
                            try {
                                Integer width = Integer.valueOf(adSizeArray[0].trim());
                                Integer height = Integer.valueOf(adSizeArray[1].trim());

                                adSize = new AdSize(width, height);
                            } catch (Exception e) {
                                gDebug.e(e);
                            }
                        }
                    }

                    // MEDIUM_RECTANGLE is the fallback when adSize is absent or unparsable.
                    if (adSize == null) {
                        adSize = AdSize.MEDIUM_RECTANGLE;
                    }

                    adProvider = new AdmobBannerAdProvider(context,
                        new AdProviderEntity("Admob-Banner", "Admob-Banner-Mopub", jsonObject), adUnitId, adSize);
                } else {
                    gDebug.d("Unsupported provider type:" + providerType);
                }
            }
        }

        if (adProvider == null) {
            gDebug.e("Failed to create AdProvider");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            return;
        }

        mIsBanner = adProvider instanceof BannerAdProvider;

        // "NB_MopubMix" is the presenter name when the params don't give one.
        String adPresenterStr = jsonObject.mReader.getString(jsonObject.mJsonObject, "adPresenterStr", "NB_MopubMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.NativeAndBanner);

        // AdController supplies the native placement (first) and the banner placement (second);
        // the presenter receives both together with the single provider.
        Pair<NativeAdPlacement, BannerAdPlacement> pair =
            AdController.getInstance().createNativeAndBannerAdPlacement(context, adPresenterEntity);
        mAdPresenter = new NativeAndBannerAdPresenter(context, adPresenterEntity, new AdProvider[]{adProvider}, pair.first, pair.second);

        // Forced tracking-off flag on the presenter; load, click and impression events reach MoPub
        // through the callback below.
        mAdPresenter.mIsTrackForceDisabled = true;

        // 此时Adapter只会是一种native或者一种banner
        mAdCallback = new NativeAndBannerAdCallbackAdapter() {
            @Override
            public void onAdLoaded(String adType) {
                // A new load resets the guard, so the new ad can report its own impression.
                mImpressionSent = false;

                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);

                // Each successful load wraps this event in a fresh MixNativeAd, which MoPub
                // receives as the loaded ad.
                mMixNativeAd = new MixNativeAd(MixNativeCustomEvent.this);
                customEventNativeListener.onNativeAdLoaded(mMixNativeAd);
            }

            @Override
            public void onAdError() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);

                // A click that arrives before any MixNativeAd exists is only logged.
                if (mMixNativeAd != null) {
                    mMixNativeAd.sendAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");

                if (mMixNativeAd != null && !mImpressionSent) {
                    mMixNativeAd.sendAdImpression();
                    mImpressionSent = true;
                }
            }
        };

        // The callback is attached before loadAd, so no load result can arrive while no callback
        // is set.
        mAdPresenter.mAdCallback = mAdCallback;
        mAdPresenter.loadAd(context);

        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    @Override
    public void onInvalidate() {
        // onInvalidate can follow a load that returned early, so both objects are null-checked.
        // The presenter is destroyed with the context saved at load time.
        mAdCallback = null;
        if (mAdPresenter != null) {
            mAdPresenter.destroy(mContext);
        }

        if (mMixNativeAd != null) {
            mMixNativeAd.destroy();
        }
    }

    /**
     * Returns null when no presenter was built (no load yet, or the load failed before creating
     * one); otherwise the presenter builds the view.
     */
    public View renderAdView(Context context, ViewGroup parent) {
        if (mAdPresenter == null) {
            return null;
        }

        return mAdPresenter.renderAdView(context, parent);
    }

    /**
     * Sends the MoPub impression only for banner providers; for native providers it only logs, and
     * onAdImpression does the reporting.
     */
    public void triggerAdShown() {
        gDebug.d("");
        MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");

        if (mIsBanner && mMixNativeAd != null && !mImpressionSent) {
            gDebug.d("sendAdImpression");
            mMixNativeAd.sendAdImpression();
            mImpressionSent = true;
        }
    }
}
