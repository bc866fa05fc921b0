/*
 * Wraps a provider's type, name and params, and splits the type string into vendor and ad type at
 * construction.
 */
package com.welvelix.common.ad.model;

import com.welvelix.common.ThLog;
import com.welvelix.common.remoteconfig.ThJSONObject;

/**
 * An advertisement provider definition.
 * <p/>
 * The provider type has the form "vendor-type".
 */
public class AdProviderEntity {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mProviderName;
    public String mProviderType;
    public ThJSONObject mParams;
    public String mAdVendor;
    public String mAdType;

    public AdProviderEntity(String providerType, String providerName, ThJSONObject param) {
        mProviderName = providerName;
        mProviderType = providerType;
        mParams = param;

        // Example: " x - banner " gives vendor "x" and type "banner" after trimming; "x-native-2"
        // gives "x" and "native", and any later parts are ignored.
        String[] parts = providerType.split("-");
        // Without a hyphen the error is logged, and mAdVendor and mAdType stay null.
        if (parts.length <= 1) {
            gDebug.e("ProviderStr is in wrong format. Provider: " + mProviderType);
            return;
        }

        mAdVendor = parts[0].trim();
        mAdType = parts[1].trim();
    }

    public String getProviderType() {
        return mProviderType;
    }

    @Override
    public String toString() {
        return mProviderType + "[" + mProviderName + "]";
    }
}
