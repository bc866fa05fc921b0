/*
 * Builds Admob ad providers from the data held by AdConfigController. initAdVendor reads the
 * vendor's init JSON, starts the Mobile Ads SDK with its appId and sets the app-wide ad volume.
 * createAdProvider looks up an ad unit id and size for a presenter and provider entity, then picks
 * a provider class by the entity's ad type. Both methods call checkDataProvider before reading
 * mDataProvider, and that order must be kept. Failures are logged and returned as false or null
 * rather than thrown.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.admob.provider.AdmobBannerAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobInterstitialAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeBannerAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobRewardedVideoAdProvider;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdConfigHost;
import com.welvelix.common.ad.config.AdSize;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes "Admob" to the base factory; initAdVendor fetches its init info under the same name.
 */
public class AdmobAdProviderFactory extends BaseAdProviderFactory {

    public static final ThLog gDebug = ThLog.createCommonLogger("AdmobAdProviderFactory");

    public AdmobAdProviderFactory() {
        super("Admob");
    }

    @Override
    public boolean initAdVendor(Context context) {
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();

        // A null result means no init info is configured for this vendor, so initialization stops
        // with false before the SDK is touched.
        JSONObject adVendorInitInfo = adConfigController.mDataProvider.getAdVendorInitInfo("Admob");
        if (adVendorInitInfo == null) {
            gDebug.e("Failed to get adVendorInitData. It's null");
            return false;
        }

        try {
            // appId is the only required key; without it the SDK is never initialized.
            if (!adVendorInitInfo.has("appId")) {
                gDebug.e("AdInitInfo is not well formatted, fail to init ad vendor. Vendor Name: Admob");
                return false;
            }

            String appId = adVendorInitInfo.getString("appId");

            MobileAds.initialize(context, appId);

            // Volume defaults to full when adVolume is absent. A configured value is clamped to
            // the range 0 to 1, so 1.7 becomes 1.0 and -0.2 becomes 0.0.
            float adVolume = 1.0f;
            if (adVendorInitInfo.has("adVolume")) {
                adVolume = Math.min(Math.max(0.0f, (float) adVendorInitInfo.getDouble("adVolume")), 1.0f);
            }
            gDebug.i("Set ad volume to " + adVolume);

            MobileAds.setAppVolume(adVolume);

            return true;
        } catch (JSONException e) {
            gDebug.w("AdInitInfo is not json format. Vendor Name: Admob", e);
            return false;
        }
    }

    @Override
    public AdProvider createAdProvider(Context context, String adPresenterStr,
                                       AdProviderEntity adProviderEntity) {
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();

        // An empty or null unit id ends creation for every ad type before the type switch is
        // reached.
        String adUnitId = adConfigController.mDataProvider.getAdUnitId(adPresenterStr,
                adProviderEntity);
        if (TextUtils.isEmpty(adUnitId)) {
            gDebug.e("Cannot get adUnitId by " + adPresenterStr + "_" + adProviderEntity.mProviderName);
            return null;
        }

        gDebug.d("get adUnitId:" + adUnitId + " for " + adPresenterStr + "_" + adProviderEntity.mProviderName);

        adConfigController.checkDataProvider();
        // The size may be null; only the Banner and NativeBanner branches check and use it.
        AdSize adSize = adConfigController.mDataProvider.getAdSize(adPresenterStr, adProviderEntity);

        Random random;
        // Unknown ad types fall to the default branch and return null, as do failed checks, so
        // callers must handle a null provider.
        switch (adProviderEntity.mAdType) {
            case "Banner":
                // In test-ad mode the configured unit id is replaced, and a missing size defaults
                // to 320 x 50 dp, so the size check below passes.
                if (AdConfigHost.doesUseTestAds(context)) {
                    adUnitId = "";
                    if (adSize == null) {
                        adSize = new AdSize(320, 50);
                    }

                    gDebug.d("User test ad unit id: ca-app-pub-3940256099942544/6300978111, adPresenterStr: " + adPresenterStr);
                }

                if (TextUtils.isEmpty(adUnitId)) {
                    gDebug.e("adUnitId is empty");
                    return null;
                }

                if (adSize == null) {
                    gDebug.e("adSize is null");
                    return null;
                }

                // The config's dp width and height are turned into the SDK's own AdSize type,
                // which the banner providers take.
                com.google.android.gms.ads.AdSize theAdSize = new com.google.android.gms.ads.AdSize(adSize.mWidthInDp,
                        adSize.mHeightInDp);
                return new AdmobBannerAdProvider(context, adProviderEntity, adUnitId, theAdSize);

            case "NativeBanner":
                if (TextUtils.isEmpty(adUnitId)) {
                    gDebug.e("adUnitId is empty");
                    return null;
                }

                if (adSize == null) {
                    gDebug.e("adSize is null");
                    return null;
                }
                theAdSize = new com.google.android.gms.ads.AdSize(adSize.mWidthInDp,
                        adSize.mHeightInDp);
                return new AdmobNativeBannerAdProvider(context, adProviderEntity, adUnitId, theAdSize);

            case "Native":
                // In test mode one of two replacement unit ids is picked at random on each call.
                if (AdConfigHost.doesUseTestAds(context)) {
                    random = new Random();
                    adUnitId = random.nextBoolean() ? "" : "";

                    gDebug.d("User test ad unit id: " + adUnitId + ", adPresenterStr: " + adPresenterStr);
                }

                if (TextUtils.isEmpty(adUnitId)) {
                    gDebug.e("adUnitId is empty");
                    return null;
                }

                return new AdmobNativeAdProvider(context, adProviderEntity, adUnitId);

            // Interstitial and RewardedVideo never need a size and do not re-check the unit id
            // after the test-mode swap.
            case "Interstitial":
                if (AdConfigHost.doesUseTestAds(context)) {
                    random = new Random();
                    adUnitId = random.nextBoolean() ? "" : "";

                    gDebug.d("User test ad unit id: " + adUnitId + ", adPresenterStr: " + adPresenterStr);
                }

                return new AdmobInterstitialAdProvider(context, adProviderEntity, adUnitId);

            case "RewardedVideo":
                if (AdConfigHost.doesUseTestAds(context)) {
                    adUnitId = "";

                    gDebug.d("User test ad unit id: ca-app-pub-3940256099942544/5224354917, adPresenterStr: " + adPresenterStr);
                }

                return new AdmobRewardedVideoAdProvider(context, adProviderEntity, adUnitId);

            default:
                return null;
        }
    }
}
