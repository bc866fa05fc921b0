/*
 * Reads ad settings from the app's remote config through the AppRemoteConfigController singleton.
 * Each lookup builds a RemoteConfigKey from a path of item names plus a qualifier: the region from
 * AdConfigController for global and per-presenter data, or the upper-cased presenter size for
 * vendor lists. getProviderInfo and isMVPEnabled build on these lookups by walking into the
 * returned JSON. They fall back to null or the caller's default when any level is absent.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.RemoteConfigKey;
import com.welvelix.common.remoteconfig.ThJSONObject;

import java.util.Arrays;

public class AdRemoteConfigHelper {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Only forwards the controller's ready state; none of the getters below check it before
     * reading.
     */
    public static boolean isReady() {
        return AppRemoteConfigController.getInstance().isReady();
    }

    /**
     * Global ad block, keyed by "Config" and the current region; null when that key holds nothing,
     * since null is the default passed.
     */
    public static ThJSONObject getAdConfigData() {
        RemoteConfigKey remoteConfigKey = getRemoteConfigKey("Config");
        return AppRemoteConfigController.getInstance().getJsonObject(remoteConfigKey, null);
    }

    /**
     * Per-presenter block, keyed by the presenter string and the current region; null when absent.
     */
    public static ThJSONObject getAdPresenterData(String adPresenterStr) {
        String region = AdConfigController.getInstance().getRegion();
        RemoteConfigKey adPresenterInfoKey = new RemoteConfigKey("", new String[]{adPresenterStr}, region);
        return AppRemoteConfigController.getInstance().getJsonObject(adPresenterInfoKey, null);
    }

    /**
     * Walks presenter data, then "Providers", then the entry named by mProviderName, returning
     * null at the first missing level; for example, data without a "Providers" object yields null
     * even if the provider is known elsewhere.
     */
    public static ThJSONObject getProviderInfo(String adPresenterStr, AdProviderEntity adProviderEntity) {
        ThJSONObject jsonObject = AdRemoteConfigHelper.getAdPresenterData(adPresenterStr);
        if (jsonObject == null) {
            return null;
        }
        jsonObject = jsonObject.getJSONObject("Providers");
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.getJSONObject(adProviderEntity.mProviderName);
    }

    public static String[] getOnlyButtonClickableAdVendorList(String adPresenterStr, String adPresenterSize) {
        // Upper-casing makes "small" and "SMALL" resolve to the same key; a null size is passed
        // through unchanged.
        if (adPresenterSize != null) {
            adPresenterSize = adPresenterSize.toUpperCase();
        }
        RemoteConfigKey remoteConfigKey = new RemoteConfigKey("", new String[]{"OnlyButtonClickableVendorList", adPresenterStr},
                adPresenterSize);
        // Null when no list is configured for this presenter and size.
        return AppRemoteConfigController.getInstance().getStringArray(remoteConfigKey, null);
    }

    public static String[] getShowHighlightAdVendorList(String adPresenterStr, String adPresenterSize) {
        // Same key-building rules as getOnlyButtonClickableAdVendorList, under
        // "ShowHighlightVendorList".
        if (adPresenterSize != null) {
            adPresenterSize = adPresenterSize.toUpperCase();
        }
        RemoteConfigKey remoteConfigKey = new RemoteConfigKey("", new String[]{"ShowHighlightVendorList", adPresenterStr},
                adPresenterSize);
        return AppRemoteConfigController.getInstance().getStringArray(remoteConfigKey, null);
    }

    /**
     * Checks run in order: no config gives def; a presenter listed in MVPDisabledAdPresenters
     * gives false whatever def is; otherwise the yes/no value at MVPEnabled then the type's mName,
     * or def. For example, with ["I_Main"] disabled, "I_Main" returns false even when def is true.
     */
    public static boolean isMVPEnabled(String adPresenterStr, AdPresenterType adPresenterType, boolean def) {
        ThJSONObject jsonObject = getAdConfigData();
        if (jsonObject == null) {
            return def;
        }

        String[] mvpDisabledAdPresenters = jsonObject.getStringArray("MVPDisabledAdPresenters", null);
        if (mvpDisabledAdPresenters != null && Arrays.asList(mvpDisabledAdPresenters).contains(adPresenterStr)) {
            gDebug.d("MVP is disabled for " + adPresenterStr);
            return false;
        }

        return jsonObject.getBooleanWithYesOrNo(new String[]{"MVPEnabled", adPresenterType.mName}, def);
    }

    /**
     * Shared by getAdConfigData, so region-scoped keys are built the same way everywhere.
     */
    public static RemoteConfigKey getRemoteConfigKey(String itemName) {
        String region = AdConfigController.getInstance().getRegion();
        return new RemoteConfigKey("", new String[]{itemName}, region);
    }
}
