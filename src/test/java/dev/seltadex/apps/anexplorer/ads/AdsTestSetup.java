package dev.seltadex.apps.anexplorer.ads;

import android.content.Context;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdController;
import com.welvelix.common.ad.InterstitialAdController;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdConfigHost;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.FrcHelperTest;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.ExitingActivity;

import org.json.JSONObject;

/**
 * Runs the ads set-up of the app's start over a remote config holding the ad config of the tests:
 * "I_Operation" shows at most once a minute, "I_AppExit" has no interval, "I_Delayed" waits an
 * hour after a fresh install, Admob may show twice a day.
 */
public class AdsTestSetup {

    public static void setUp(Context context) throws Exception {
        ThLog.gEncryptedTagNameMap.put(ExitingActivity.class, "");
        AdController.gInstance = null;
        InterstitialAdController.gInstance = null;
        AdConfigController.gInstance = null;
        AdConfigHost.gDisabledAdVendors = null;
        AppRemoteConfigController.gInstance = null;
        FrcHelperTest.fetchConfig(new JSONObject()
                .put("Config", "{\"AdVendorMaxShowTimesPerDay\": {\"Admob\": 2}}")
                .put("VendorInitData", "{\"Admob\": {\"appId\": \"app\"}}")
                .put("I_Operation", presenter("\"Interval\": \"60s\""))
                .put("I_AppExit", presenter("\"Interval\": \"0s\""))
                .put("I_Delayed", presenter("\"DelaySinceFreshInstall\": \"3600s\"")), 0);

        // The ads set-up of the start. The key of the ad unit id is blanked, so the data provider
        // finds none; the tests hand one in where it is read.
        AdConfigController.getInstance().mDataProvider = new FEAdConfigDataProvider(context) {
            @Override
            public String getAdUnitId(String presenter, AdProviderEntity providerEntity) {
                return "unit";
            }
        };
        AdController adController = AdController.getInstance();
        adController.mAdPresenterFactory = new FEAdPresenterFactory();
        adController.setAdResourceLoader(new DocumentsApplication.GlideAdResourceLoader((DocumentsApplication) context));
        adController.mInitialized = true;
    }

    private static String presenter(String policy) {
        return "{\"Enabled\": \"YES\", " + policy + ", \"Flow\": [\"Admob\"], "
                + "\"Providers\": {\"Admob\": {\"ProviderType\": \"Admob-Interstitial\"}}}";
    }
}
