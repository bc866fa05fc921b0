/*
 * Turns raw remote-config strings into typed values, first resolving alternative values written in
 * one string. A string with "|" options is narrowed to one option, either by checking a per-user
 * number against "[min,max]" ranges or by a weighted random pick using "{n}" weights. The public
 * getters call isDefaultString first, then parseRangeOrWeight, then convert the chosen text. Array
 * items go through getStringArrayItem, which checks a single range per item instead.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Provide utility methods to parse remote config values, which may choose a value by user number range or by weight.
 */
public class RemoteConfigValueParser {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    /**
     * A value equal to this string, or null, counts as "not set", so getters return the caller's
     * default instead of parsing it.
     */
    public String mDefaultString; // If Value String equals default value, always return default
    /**
     * Per-user number tested against "[min,max]" ranges. -1 means not set, and parseRangeOrWeight
     * then picks no ranged option.
     */
    public int mFixedRandomNumber = -1;

    public RemoteConfigValueParser(int fixedRandomNumber, String defaultString) {
        mFixedRandomNumber = fixedRandomNumber;
        mDefaultString = defaultString;
    }

    public final boolean isDefaultString(String str) {
        return str == null || TextUtils.equals(str, mDefaultString);
    }

    /**
     * Returns true only when the chosen option equals "YES" in any letter case. A null choice from
     * parseRangeOrWeight falls back to defaultValue, and text that no branch matches is logged and
     * also falls back.
     */
    public boolean getBooleanWithYesOrNo(String boolStr, boolean defaultValue) {
        if (isDefaultString(boolStr)) {
            return defaultValue;
        }
        // Trim comes before option parsing, so " YES " still matches. The isDefaultString check
        // above guarantees boolStr is non-null here.
        boolStr = boolStr.trim();
        boolStr = parseRangeOrWeight(boolStr);
        if (boolStr == null) {
            return defaultValue;
        } else if (boolStr.equalsIgnoreCase("YES")) {
            return true;
        } else if (boolStr.equalsIgnoreCase("")) {
            return false;
        } else {
            gDebug.e("Boolean string " + boolStr + ", return default value");
            return defaultValue;
        }
    }

    /**
     * Returns -1 for null input, which getTimePeriod in ThJSONObject treats as "use the default".
     */
    public final long timePeriodStrToTimeInMs(String timeStr) {
        if (timeStr == null) {
            gDebug.e("TimeStr is null");
            return -1;
        }

        long time = -1;
        if (timeStr.endsWith("")) {
            // Drops the last character and parses the rest with Long.valueOf. Non-numeric text
            // throws NumberFormatException, which is not caught here.
            timeStr = timeStr.substring(0, timeStr.length() - 1);
            time = Long.valueOf(timeStr) * 1000L;
        } else if (timeStr.endsWith("")) {
            timeStr = timeStr.substring(0, timeStr.length() - 1);
            time = Long.valueOf(timeStr) * 60 * 1000L;
        } else if (timeStr.endsWith("")) {
            timeStr = timeStr.substring(0, timeStr.length() - 1);
            time = Long.valueOf(timeStr) * 60 * 60 * 1000L;
        } else if (timeStr.endsWith("")) {
            timeStr = timeStr.substring(0, timeStr.length() - 1);
            time = Long.valueOf(timeStr) * 24 * 60 * 60 * 1000L;
        } else {
            gDebug.e("Unexpected timeStr:" + timeStr);
        }

        return time;
    }

    /**
     * Keeps an array item only when it fits this user. Given "a[10,20]" and mFixedRandomNumber 15,
     * it returns "a", but with 25 it returns null. Items without "[" come back trimmed. Empty,
     * malformed or non-matching items give null, and the caller drops them.
     */
    public final String getStringArrayItem(String itemStr) {
        itemStr = itemStr.trim();
        if (TextUtils.isEmpty(itemStr)) {
            return null;
        }
        String str = null;
        if (itemStr.contains("[")) {
            int userNumberMin;
            int userNumberMax;

            try {
                // Throws if "]" is missing or comes before "[". The catch below turns any such
                // error, or a bad integer, into null.
                String userRangeStr = itemStr.substring(itemStr.indexOf("[") + 1, itemStr.indexOf("]"));
                String[] ranges = userRangeStr.trim().split("\\,");
                if (ranges.length != 2) {
                    gDebug.e("Cannot get range from " + userRangeStr);
                    return null;
                }

                userNumberMin = Integer.valueOf(ranges[0].trim());
                userNumberMax = Integer.valueOf(ranges[1].trim());
                // Both bounds are inclusive.
                if (userNumberMin <= mFixedRandomNumber && userNumberMax >= mFixedRandomNumber) {
                    str = itemStr.substring(0, itemStr.indexOf("["));
                } else {
                    gDebug.d("User random number doesn't hit. FixedRandomNumber: " + mFixedRandomNumber + ", Range: " + userRangeStr);
                    str = null;
                }
            } catch (Exception e) {
                gDebug.e(e);
                str = null;
            }
        } else {
            str = itemStr;
        }

        return str;
    }

    /**
     * Items that getStringArrayItem rejects are left out, so the result can be shorter than the
     * JSON array or empty. It is the default only on null input or a JSONException.
     */
    public String[] getStringArray(JSONArray array, String[] defaultValue) {
        if (array == null) {
            return defaultValue;
        }

        List<String> stringList = new ArrayList<String>();
        try {
            for (int i = 0; i < array.length(); i++) {
                String itemStr = array.getString(i);
                itemStr = getStringArrayItem(itemStr);
                if (!TextUtils.isEmpty(itemStr)) {
                    stringList.add(itemStr);
                }
            }
        } catch (JSONException e) {
            gDebug.e(e);
            return defaultValue;
        }

        // toArray fills the presized array in place, in the original item order.
        String[] result = new String[stringList.size()];
        result = stringList.toArray(result);

        return result;
    }

    /**
     * Parses entries of the form "key->time" into (key, milliseconds) pairs, after option parsing
     * on each entry. Default, unchosen or malformed entries are skipped instead of failing the
     * whole list.
     */
    public List<Pair<String, Long>> getKeyTimeValuePairList(JSONArray array, List<Pair<String, Long>> defaultValue) {
        if (array == null) {
            return defaultValue;
        }

        String propKey;
        long timePeriodInMs;
        List<Pair<String, Long>> keyValuePairList = new ArrayList<Pair<String, Long>>();
        for (int i = 0; i < array.length(); i++) {
            Pair<String, Long> keyTypePair = null;
            String param = array.optString(i);
            if (!isDefaultString(param)) {
                param = param.trim();
                param = parseRangeOrWeight(param);
                if (param != null && param.contains("->")) {
                    String[] keyValuePair = param.split("->");
                    // Exactly one "->" is required; "a->b->c" splits into three parts and is
                    // dropped.
                    if (keyValuePair.length == 2) {
                        propKey = keyValuePair[0].trim();
                        timePeriodInMs = timePeriodStrToTimeInMs(keyValuePair[1].trim());
                        keyTypePair = new Pair<String, Long>(propKey, timePeriodInMs);
                    }
                }
            }

            if (keyTypePair != null) {
                keyValuePairList.add(keyTypePair);
            }
        }

        return keyValuePairList;
    }

    /**
     * paramString must be non-null, and callers guarantee this with isDefaultString first. Without
     * "|" the string is returned as is. Returns null when options exist but none is chosen.
     */
    public final String parseRangeOrWeight(String paramString) {
        String result = null;
        if (paramString.contains("|")) {
            // Parse string with range
            if (paramString.contains("[")) {
                if (paramString.contains("|")) {
                    String[] strList = paramString.split("\\|");

                    // Create user number range list
                    List<StringWithRange> stringWithRangeList = new ArrayList<StringWithRange>();
                    // In range mode, an option without "[" keeps range 0..0 and so matches only
                    // user number 0. Options with a malformed range are skipped.
                    for (String str : strList) {
                        int userNumberMin = 0;
                        int userNumberMax = 0;
                        str = str.trim();
                        if (str.contains("[")) {
                            try {
                                String userRangeStr = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
                                String[] ranges = userRangeStr.trim().split("\\,");
                                if (ranges.length != 2) {
                                    gDebug.e("Cannot get range from " + userRangeStr);
                                    continue;
                                }

                                userNumberMin = Integer.valueOf(ranges[0].trim());
                                userNumberMax = Integer.valueOf(ranges[1].trim());
                                str = str.substring(0, str.indexOf("["));
                            } catch (Exception e) {
                                gDebug.e(e);
                                continue;
                            }
                        }

                        stringWithRangeList.add(new StringWithRange(str, userNumberMin, userNumberMax));
                    }

                    // Takes the first option whose inclusive range contains the number. For
                    // "A[0,49]|B[50,99]" and number 73, A fails and B is chosen. If no range
                    // matches, result stays null.
                    if (mFixedRandomNumber >= 0) {
                        gDebug.d("mFixedRandomNumber: " + mFixedRandomNumber);

                        for (StringWithRange stringWithRange : stringWithRangeList) {
                            if (mFixedRandomNumber >= stringWithRange.rangeStart && mFixedRandomNumber <= stringWithRange.rangeEnd) {
                                result = stringWithRange.str;
                                gDebug.d("Choose " + result);
                                break;
                            }
                        }

                    } else {
                        gDebug.e("mFixedRandomNumber not initialized");
                    }
                }
            } else if (paramString.contains("|")) {
                String[] strList = paramString.split("\\|");

                // Create string with weight list
                List<StringWithWeight> stringList = new ArrayList<StringWithWeight>();
                // In weight mode, an option without "{" weighs 1. An option whose weight fails to
                // parse is skipped entirely.
                for (String str : strList) {
                    int weight = 1;
                    str = str.trim();
                    if (str.contains("{")) {
                        try {
                            String weightStr = str.substring(str.indexOf("{") + 1, str.indexOf("}"));
                            weight = Integer.valueOf(weightStr);
                            str = str.substring(0, str.indexOf("{"));
                        } catch (Exception e) {
                            gDebug.e(e);
                            continue;
                        }
                    }

                    stringList.add(new StringWithWeight(str, weight));
                }

                // Get total weight
                int totalWeight = 0;
                for (StringWithWeight stringWithWeight : stringList) {
                    totalWeight += stringWithWeight.weight;
                }
                gDebug.d("Total weight: " + totalWeight);

                // Get random number
                Random random = new Random();
                // randomNumber in [0,totalWeight); with no weight at all nothing is chosen
                int randomNumber = totalWeight > 0 ? random.nextInt(totalWeight) : 0;
                gDebug.d("randomNumber: " + randomNumber);

                // Get DataWithWeight to choose
                int top = 0;
                // Walks cumulative weights and picks the first option whose running total exceeds
                // the random number. For "A{3}|B", total 4: random 0, 1 or 2 gives A, and 3 gives
                // B. The pick is new on every call, unlike the fixed user number.
                for (StringWithWeight stringWithWeight : stringList) {
                    top += stringWithWeight.weight;
                    if (randomNumber < top) {
                        result = stringWithWeight.str;
                        gDebug.d("DataWithWeightChosen: " + result);
                        break;
                    }
                }
            }
        } else {
            result = paramString;
        }

        // The exact marker string always turns into an empty result. It contains no "|", so it
        // would otherwise be returned unchanged.
        if ("$$EMPTY$$".equals(paramString)) {
            result = "";
        }

        return result;
    }

    /**
     * One option in range mode, with inclusive bounds taken from its "[min,max]" suffix.
     */
    public class StringWithRange {
        public String str;
        public int rangeStart;
        public int rangeEnd;

        public StringWithRange(String str, int rangeStart, int rangeEnd) {
            this.str = str;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }

    /**
     * One option in weight mode, with the weight taken from its "{n}" suffix or 1.
     */
    public class StringWithWeight {
        public String str;
        public int weight;

        public StringWithWeight(String str, int weight) {
            this.str = str;
            this.weight = weight;
        }
    }
}
