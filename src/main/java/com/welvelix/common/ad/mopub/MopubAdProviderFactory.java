/*
 * Builds MoPub-backed ad providers and starts the MoPub SDK, with settings from
 * AdConfigController's data provider. createAdProvider looks up an ad unit id for the presenter
 * and provider pair. It then branches on the entity's ad type to create a native, banner or
 * interstitial provider, and the banner branch also fetches an AdSize. initAdVendor reads the
 * vendor's init JSON, takes the app id from it and requests asynchronous SDK initialization.
 * checkDataProvider is called before each read of mDataProvider in this class.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdSize;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.mopub.provider.MopubBannerAdProvider;
import com.welvelix.common.ad.mopub.provider.MopubInterstitialAdProvider;
import com.welvelix.common.ad.mopub.provider.MopubNativeAdProvider;
import com.welvelix.common.ad.provider.AdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class MopubAdProviderFactory extends BaseAdProviderFactory {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public MopubAdProviderFactory() {
        // "Mopub" is the vendor name passed to the base factory, and the same name is used to
        // fetch the init info in initAdVendor.
        super("Mopub");
    }

    @Nullable
    @Override
    public AdProvider createAdProvider(Context context, String adPresenterStr, AdProviderEntity adProviderEntity) {
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        String adUnitId = adConfigController.mDataProvider.getAdUnitId(adPresenterStr, adProviderEntity);
        // A null or empty id stops creation: the lookup is logged and no provider is returned.
        if (TextUtils.isEmpty(adUnitId)) {
            gDebug.e("Can not get adUnitId by " + adPresenterStr + "_" + adProviderEntity.mProviderName);
            return null;
        }
        gDebug.d("get adUnitId: " + adUnitId + " for " + adPresenterStr + "_" + adProviderEntity.mProviderName);

        // mAdType must not be null, because a switch on a null string throws NullPointerException.
        // Any value other than the three cases falls through to null.
        switch(adProviderEntity.mAdType) {
            case "Native":
                return new MopubNativeAdProvider(context, adProviderEntity, adUnitId);
            case "Banner":
                adConfigController.checkDataProvider();
                // Only banners need a size, so it is looked up only in this branch.
                AdSize adSize = adConfigController.mDataProvider.getAdSize(adPresenterStr, adProviderEntity);
                return new MopubBannerAdProvider(context, adProviderEntity, adUnitId, adSize);
            case "Interstitial":
                return new MopubInterstitialAdProvider(context, adProviderEntity, adUnitId);
        }
        return null;
    }

    @Override
    public boolean initAdVendor(final Context context) {
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        JSONObject adInitInfo = adConfigController.mDataProvider.getAdVendorInitInfo("Mopub");
        if (adInitInfo == null) {
            gDebug.e("Failed to get adVendorInitData. It's null");
            return false;
        }

        String appId;
        try {
            // Without the app id key in the init JSON, initialization is abandoned and reported as
            // failed.
            if (adInitInfo.has("")) {
                appId = adInitInfo.getString("");
            } else {
                gDebug.e("No AdUnitId in AdInitInfo, fail to init ad vendor. Vendor Name: Mopub");
                return false;
            }

            SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId);
            // MoPub debug logging is turned on only when the app's own log level is 2 or lower.
            if (ThLog.gLogLevel <= 2) {
                builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
            }

            // initializeSdk runs asynchronously. The listener only logs completion, so returning
            // true means initialization was requested, not that it finished.
            MoPub.initializeSdk(context, builder.build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    gDebug.d("==> onInitializationFinished");
                }
            });


            return true;
        } catch (JSONException e) {
            // A JSON read failure is logged as a warning and falls through to return false.
            gDebug.w("AdInitInfo is not json format. Vendor Name: Mopub", e);
        }
        return false;
    }

}
