/*
 * Reads remote config values for RemoteConfigKey objects: the key finder turns a key into a
 * concrete key string, the fetcher returns the raw value, and the value parser filters and
 * post-processes it. Each read returns the caller's default when the collaborators are not ready,
 * no key string is found, or the value is absent or unparsable. JSON objects are wrapped in
 * ThJSONObject and cached per key description.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import com.welvelix.common.ThLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRemoteConfigController extends RemoteConfigController {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public volatile FrcRemoteConfigFetcher mFetcher;
    public volatile RemoteConfigValueParser mValueParser;
    public volatile RemoteConfigKeyFinder mKeyFinder;
    public ThJSONObjectReader mJsonReader;

    /**
     * Keyed by RemoteConfigKey.toString(). Nothing in this class removes entries, so once a key is
     * cached, each later read that gets past the fetch returns that same object.
     */
    public Map<String, ThJSONObject> mJsonObjectCache = new HashMap<>();
    public Map<String, ThJSONArray> mJsonArrayCache = new HashMap<>();

    public ThJSONObject getJsonObject(RemoteConfigKey key, ThJSONObject defaultValue) {
        if (!isReady()) {
            gDebug.w("getRawJSONObject. RemoteConfigController is not ready, return default");
            return defaultValue;
        }

        String jsonStr = null;
        if (!isReady()) {
            gDebug.w("getString. RemoteConfigController is not ready, return default. Key: " + key
                    + ", defaultValue:" + null);
        } else {
            // An empty key string means no usable key, and a value the parser reports as its
            // default string leaves jsonStr null; both end in defaultValue.
            String keyStr = RemoteConfigKeyFinder.findProperKeyStr(key, mKeyFinder.mCallback);
            if (!TextUtils.isEmpty(keyStr)) {
                String value = mFetcher.getString(keyStr);
                if (!mValueParser.isDefaultString(value)) {
                    jsonStr = mValueParser.parseRangeOrWeight(value.trim());
                }
            }
        }

        if (jsonStr == null) {
            gDebug.w("getRawJSONObject. json object str is null");
            return defaultValue;
        }

        String cacheKey = key.toString();

        if (mJsonObjectCache.containsKey(cacheKey)) {
            gDebug.d("getRawJSONObject. get from cache");
            return mJsonObjectCache.get(cacheKey);
        }

        JSONObject jsonObject;
        // A value that is not JSON is URL-decoded as UTF-8 and parsed again; for example, "%7B%7D"
        // fails the first parse, decodes to "{}" and then succeeds.
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            try {
                jsonObject = new JSONObject(URLDecoder.decode(jsonStr, "UTF-8"));
            } catch (JSONException e1) {
                gDebug.e(e);
                return defaultValue;
            } catch (UnsupportedEncodingException e1) {
                gDebug.e(e);
                return defaultValue;
            }
        }

        ThJSONObject thJSONObject = new ThJSONObject(jsonObject, mJsonReader);
        mJsonObjectCache.put(cacheKey, thJSONObject);
        return thJSONObject;
    }

    public String[] getStringArray(RemoteConfigKey key, String[] defaultValue) {
        if (!isReady()) {
            gDebug.w("getStringArray. RemoteConfigController is not ready, return default. Key: " + key);
            return defaultValue;
        }

        String keyStr = RemoteConfigKeyFinder.findProperKeyStr(key, mKeyFinder.mCallback);

        if (TextUtils.isEmpty(keyStr)) {
            gDebug.d("KeyStr is empty");
            return defaultValue;
        }

        // The fetcher yields null when it is not ready or when the stored value is not a JSON
        // array, and that falls back to defaultValue.
        JSONArray jsonArray = mFetcher.getJsonArray(keyStr);
        if (jsonArray == null) {
            return defaultValue;
        }
        return mValueParser.getStringArray(jsonArray, defaultValue);
    }

    public boolean isReady() {
        // mFetcher is null-checked before its own isReady is called, so the order of these checks
        // matters.
        return mFetcher != null && mFetcher.isReady() && mValueParser != null && mKeyFinder != null;
    }

    /**
     * The callback dereferences mFetcher when invoked, so a null fetcher at that point throws
     * NullPointerException.
     */
    public final RemoteConfigKeyFinder.RemoteConfigKeyParserCallback mKeyCallback = new RemoteConfigKeyFinder.RemoteConfigKeyParserCallback() {
        @Override
        public boolean doesKeyExist(String key) {
            return mFetcher.doesStringKeyExist(key);
        }
    };
}
