/*
 * Wraps one JSONObject together with a shared ThJSONObjectReader. Each getter asks the reader to
 * resolve a name to an existing key and fetch its raw value, then converts it: through
 * RemoteConfigValueParser for boolean, time and string-array values, or directly for longs and
 * nested objects. Missing or unusable values give the caller's default or null.
 */
package com.welvelix.common.remoteconfig;

import com.welvelix.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ThJSONObject
 * This is a wrapper class for {@link JSONObject} and provides wrap methods to
 * get value from a {@link JSONObject} object, using a {@link ThJSONObjectReader}
 * to find keys and parse values.
 */
public class ThJSONObject {

    public JSONObject mJsonObject;
    public ThJSONObjectReader mReader;

    public ThJSONObject(JSONObject jsonObject, ThJSONObjectReader reader) {
        mJsonObject = jsonObject;
        mReader = reader;
    }

    public boolean getBooleanWithYesOrNo(String name, boolean defaultValue) {
        String value = mReader.getString(mJsonObject, name, null);
        return mReader.mParser.getBooleanWithYesOrNo(value, defaultValue);
    }

    /**
     * Reads the raw value with no option parsing. Integral numbers are used as they are, other
     * numbers are truncated, and numeric strings are parsed as double and cast, so "12.9" gives
     * 12. Anything else gives defaultValue.
     */
    public long getLong(String name, long defaultValue) {
        Object value = mReader.get(mJsonObject, new String[]{name});
        Long result;
        if (value instanceof Long) {
            result = (Long) value;
        } else if (value instanceof Number) {
            result = ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                result = (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                result = null;
            }
        } else {
            result = null;
        }
        return result != null ? result.longValue() : defaultValue;
    }

    /**
     * Parses the time period string into milliseconds, returning the default value if it is missing or malformed.
     */
    public long getTimePeriod(String name, long defaultValue) {
        String value = mReader.getString(mJsonObject, name, null);
        RemoteConfigValueParser parser = mReader.mParser;
        if (parser.isDefaultString(value)) {
            return defaultValue;
        }

        // A null choice from parseRangeOrWeight reaches timePeriodStrToTimeInMs as null and comes
        // back as -1, so the check below returns defaultValue.
        String timePeriod = parser.parseRangeOrWeight(value.trim());
        long result = parser.timePeriodStrToTimeInMs(timePeriod);
        if (result < 0) {
            RemoteConfigValueParser.gDebug.e("Time string is in wrong format: " + timePeriod + ", return default value");
            return defaultValue;
        }

        return result;
    }

    @Override
    public String toString() {
        return mJsonObject.toString();
    }

    /**
     * The segments form a single key search, so several name parts can select one value.
     */
    public boolean getBooleanWithYesOrNo(String[] segments, boolean defaultValue) {
        String value = CommonUtils.toString(mReader.get(mJsonObject, segments));
        return mReader.mParser.getBooleanWithYesOrNo(value, defaultValue);
    }

    public ThJSONObject getJSONObject(String name) {
        Object value = mReader.get(mJsonObject, new String[]{name});
        JSONObject innerObject = value instanceof JSONObject ? (JSONObject) value : null;
        // The nested wrapper shares this reader, so it uses the same parser, user number and
        // region.
        return innerObject != null ? new ThJSONObject(innerObject, mReader) : null;
    }

    public String[] getStringArray(String name, String[] defaultValue) {
        JSONArray array = mReader.getJSONArray(mJsonObject, name);
        return array != null ? mReader.mParser.getStringArray(array, defaultValue) : defaultValue;
    }
}
