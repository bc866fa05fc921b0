package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

/**
 * Provide method to find property key, following the rules below:
 * <p>
 * 1. If the hard-coded key is not empty, use it;
 * 2. Otherwise join the segments with "_" and add the prefix, starting with all segments and removing
 * the last segment each round (for example we first try sales_4_th_zh, then sales_4_th, and then sales_4);
 * 3. In each round, keys with a postfix are tried before the key without postfix;
 * 4. If not found, failed.
 */
public class RemoteConfigKeyFinder {

    public RemoteConfigKeyParserCallback mCallback;

    public interface RemoteConfigKeyParserCallback {
        boolean doesKeyExist(String keyStr);
    }

    public RemoteConfigKeyFinder(RemoteConfigKeyParserCallback callback) {
        mCallback = callback;
    }

    public static String findProperKeyStr(RemoteConfigKey key, RemoteConfigKeyParserCallback callback) {
        if (callback == null) {
            return null;
        }

        // If HardCode key is not empty, use it
        if (!TextUtils.isEmpty(key.mKey)) {
            return key.mKey;
        }

        // Use original key, try different combination
        String[] segments = key.mSegments;
        String prefix = key.mPrefix;
        String[] postfixes = key.mPostfixes;

        if (segments == null || segments.length <= 0) {
            return null;
        }

        String propertyKeyStr = null;
        // for key "sales_{version}_{region}", if not found, for example we first try "sales_4_th_zh", when not found, we try "sales_4_th", and then "sales_4"
        for (int i = segments.length; i >= 0; i--) {
            String keyStr = "";
            for (int j = 0; j < i; j++) {
                if (!TextUtils.isEmpty(segments[j])) {
                    if (!TextUtils.isEmpty(keyStr)) {
                        keyStr += "_";
                    }
                    keyStr += segments[j];
                }
            }

            if (TextUtils.isEmpty(keyStr)) {
                break;
            }

            if (!TextUtils.isEmpty(prefix)) {
                keyStr = prefix + "_" + keyStr;
            }

            // Try each key with a postfix first
            if (postfixes != null && postfixes.length > 0) {
                for (String postfix : postfixes) {
                    String keyWithPostfix = keyStr + "_" + postfix;
                    if (callback.doesKeyExist(keyWithPostfix)) {
                        propertyKeyStr = keyWithPostfix;
                        break;
                    }
                }

                if (propertyKeyStr != null) {
                    break;
                }

            }

            // Then the key without postfix
            if (callback.doesKeyExist(keyStr)) {
                propertyKeyStr = keyStr;
                break;
            }
        }
        return propertyKeyStr;
    }
}
