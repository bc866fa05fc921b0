/*
 * Instance adapter that forwards readiness checks and reads to FrcHelper's static methods.
 * doesStringKeyExist counts any value but the empty string as present, including the null an
 * unready helper returns.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import org.json.JSONArray;

public class FrcRemoteConfigFetcher {

    public boolean isReady() {
        return FrcHelper.isReady();
    }

    public String getString(String key) {
        return FrcHelper.getString(key);
    }

    public JSONArray getJsonArray(String key) {
        return FrcHelper.getJsonArray(key);
    }

    public boolean doesStringKeyExist(String key) {
        String value = FrcHelper.getString(key);
        return !TextUtils.equals(value, "");
    }
}
