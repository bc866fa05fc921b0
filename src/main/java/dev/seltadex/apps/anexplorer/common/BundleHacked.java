/*
 * Stores boolean values in a public map from string key to boxed object, where a repeated key
 * replaces the earlier value.
 */
package dev.seltadex.apps.anexplorer.common;

import java.util.HashMap;
import java.util.Map;

public class BundleHacked {
    public Map<String, Object> mObjectMap = new HashMap<>();

    public void putBoolean(String key, boolean val) {
        mObjectMap.put(key, Boolean.valueOf(val));
    }
}
