/*
 * Looks up values in a JSONObject by name segments plus a region, asking RemoteConfigKeyFinder for
 * the first candidate key that the object actually has. The parser it holds is shared with every
 * ThJSONObject built on it.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ThJSONObjectReader
 * This is a reader for {@link JSONObject} and provides various wrap methods to
 * get value from a {@link JSONObject} object.
 */
public class ThJSONObjectReader {

    public RemoteConfigValueParser mParser;
    public String mRegion;

    public ThJSONObjectReader(RemoteConfigValueParser parser, String region) {
        mParser = parser;
        mRegion = region;
    }

    public Object get(final JSONObject jsonObject, String[] segments) {
        RemoteConfigKey remoteConfigKey = new RemoteConfigKey(null, segments, mRegion);
        // The finder builds candidate keys and asks this callback about each one. The first key
        // present in jsonObject wins, and null means no candidate exists.
        String key = RemoteConfigKeyFinder.findProperKeyStr(remoteConfigKey, new RemoteConfigKeyFinder.RemoteConfigKeyParserCallback() {
            @Override
            public boolean doesKeyExist(String keyStr) {
                return jsonObject.has(keyStr);
            }
        });

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return jsonObject.opt(key);
    }

    public JSONArray getJSONArray(JSONObject jsonObject, String name) {
        Object value = get(jsonObject, new String[]{name});
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public String getString(JSONObject jsonObject, String name, String defaultValue) {
        Object value = get(jsonObject, new String[]{name});
        // Non-string values are turned into text, so a JSON number 5 becomes "5".
        String result = value instanceof String ? (String) value : value != null ? String.valueOf(value) : null;
        return result == null ? defaultValue : result;
    }
}
