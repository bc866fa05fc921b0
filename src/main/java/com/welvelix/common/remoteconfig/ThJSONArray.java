package com.welvelix.common.remoteconfig;

import org.json.JSONArray;

/**
 * ThJSONArray
 * This is a wrapper class for {@link JSONArray} and provides wrap methods to
 * get value from a {@link JSONArray} object.
 */
public class ThJSONArray {

    public JSONArray mJsonArray;

    public ThJSONArray(JSONArray array, ThJSONObjectReader reader) {
        mJsonArray = array;
    }

    @Override
    public String toString() {
        return mJsonArray.toString();
    }
}
