/*
 * Static helpers over the "ad_config" shared preferences: setters that commit synchronously and
 * return false on failure, getters that fall back to a default, and a vendor check. The
 * disabled-vendor set is built on the first isAdVendorEnabled call. It comes from a pipe-separated
 * preference or, if that is unset or empty, from a bundled string array. It is then cached in a
 * static field for the rest of the process, so later changes to the preference are not seen.
 */
package com.welvelix.common.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.common.ad.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdConfigHost {

    /**
     * Null until the first isAdVendorEnabled call builds it; volatile for the double-checked
     * locking there.
     */
    public static volatile Set<String> gDisabledAdVendors;


    public static boolean doesUseTestAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("use_test_ad", false);
    }

    /**
     * commit writes synchronously and reports success; false is also returned when no editor can
     * be created.
     */
    public static boolean setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = createPreferenceEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putString(key, value);
        if (!editor.commit()) {
            return false;
        }
        return true;
    }

    /**
     * Used by every setter here and by the provider's show-count setter, so all writes land in the
     * same preference file.
     */
    public static SharedPreferences.Editor createPreferenceEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        if (prefs == null) {
            return null;
        }
        return prefs.edit();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        if (prefs == null) {
            return defaultValue;
        }

        return prefs.getString(key, defaultValue);
    }

    public static boolean setValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = createPreferenceEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putLong(key, value);
        if (!editor.commit()) {
            return false;
        }
        return true;
    }

    public static boolean isAdVendorEnabled(Context context, String vendor) {
        // The outer test skips locking once the set exists; the inner test stops a second thread
        // from rebuilding it.
        if (gDisabledAdVendors == null) {
            synchronized (AdConfigHost.class) {
                if (gDisabledAdVendors == null) {
                    // Filled as a local and assigned to the field only when complete, so readers
                    // never see a partial set.
                    Set<String> disabledAdVendors = new HashSet<>();

                    // Init gDisabledAdVendors
                    SharedPreferences prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                    String disabledVendorList = prefs == null ? null : prefs.getString("disabled_vendor_list", null);
                    Log.i("AdConfigHost", "Get enabled vendor list from preference: " + disabledVendorList);

                    String[] vendorArr;
                    // isEmpty covers both a missing preference (null) and an empty string; either
                    // falls back to the resource defaults.
                    if (TextUtils.isEmpty(disabledVendorList)) {
                        vendorArr = context.getResources().getStringArray(R.array.default_disabled_ad_vendors);
                        Log.i("AdConfigHost", "Get default vendors: " + TextUtils.join("|", vendorArr));
                    } else {
                        // The sentinel "EMPTY_ARRAY" means no vendor is disabled, unlike an unset
                        // value, which means the defaults are used.
                        if ("EMPTY_ARRAY".equals(disabledVendorList)) {
                            Log.i("AdConfigHost", "Vendor list from preference is empty");
                            vendorArr = null;
                        } else {
                            // split takes a regex, so the pipe is escaped; "a|b" gives {"a", "b"}.
                            vendorArr = disabledVendorList.split("\\|");
                        }
                    }

                    if (vendorArr != null) {
                        Collections.addAll(disabledAdVendors, vendorArr);
                    }
                    gDisabledAdVendors = disabledAdVendors;
                }
            }
        }
        // A vendor is enabled unless it is listed, so with the sentinel every vendor is enabled.
        return !gDisabledAdVendors.contains(vendor);
    }
}
