/*
 * Static wrapper over a FirebaseRemoteConfig instance, ready only when that instance is set and
 * gIsFrcInitialized is true. fetchAndActivate runs asynchronously; on success, onFrcRefreshed
 * drops the test key cache and calls the registered callback only when the config's version value
 * has changed. Every read goes through getRealKey, which in test mode swaps listed keys for their
 * "test_" variants. FetchAndActivateTask lets a java.util.Timer trigger the fetch.
 */
package com.welvelix.common.remoteconfig;

import android.annotation.SuppressLint;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvelix.common.ThLog;

import java.util.HashSet;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class FrcHelper {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    public static FrcHelperCallback gCallback;
    public static volatile boolean gIsFrcInitialized = false;
    public static boolean mForceRefresh;
    public static volatile long gLastRefreshedFrcVersionId = 0;

    @SuppressLint("StaticFieldLeak")
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public interface FrcHelperCallback {
        void onRefresh();
    }

    public static boolean mIsTestMode;
    public static HashSet<String> mTestKeyCache = null;

    public static void firebaseRemoteFetchAndActivate() {
        // The fetch keeps the configured minimum interval, none in developer mode
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // A failed fetch is only logged; nothing here retries, so fresh values need a
                // later call.
                if (task.isSuccessful()) {
                    gDebug.d("Fetch and activate succeeded");
                    onFrcRefreshed();
                } else {
                    gDebug.d("Fetch failed");
                }
            }
        });
    }

    public static void onFrcRefreshed(){
        synchronized (FrcHelper.class) {
            gDebug.d("==> onFrcRefreshed");
            // Cleared before getLong so that the test key list is rebuilt from the newly activated
            // values on the next key lookup.
            mTestKeyCache = null;
            long currentFrcVersion = getLong("");
            // The callback fires when no version has been seen yet or the version changed. With
            // last 0 and current 5 it fires and stores 5; a later refresh still at 5 is skipped,
            // and 6 fires again. A current value of 0 keeps last at 0, so every refresh fires.
            if (gLastRefreshedFrcVersionId <= 0 || gLastRefreshedFrcVersionId != currentFrcVersion) {
                gLastRefreshedFrcVersionId = currentFrcVersion;
                if (gCallback != null) {
                    gCallback.onRefresh();
                }
            }
        }
    }

    public static boolean isInForceRefreshMode() {
        return mForceRefresh;
    }


    public static boolean isReady() {
        return mFirebaseRemoteConfig != null && gIsFrcInitialized;
    }


    public static String getString(String key) {
        if (!isReady()) {
            gDebug.d("Frc is not ready. Key:" + key);
            return null;
        }

        key = getRealKey(key);
        String value = mFirebaseRemoteConfig.getString(key);
        if (value == null) {
            return null;
        } else {
            return value.trim();
        }
    }

    public static JSONArray getJsonArray(String key) {
        if (!isReady()) {
            gDebug.d("Frc is not ready. Key:" + key);
            return null;
        }

        key = getRealKey(key);
        String jsonStr = mFirebaseRemoteConfig.getString(key);
        JSONArray ret = null;
        // Invalid JSON is logged and null is returned; callers such as the remote config
        // controller's getStringArray then use their default.
        try {
            ret = new JSONArray(jsonStr);
        } catch (JSONException e) {
            gDebug.e(e);
        }
        return ret;
    }

    public static long getLong(String key) {
        if (!isReady()) {
            gDebug.d("Frc is not ready. Key:" + key);
            return 0;
        }

        key = getRealKey(key);
        // Activated values win over defaults; missing keys fall back to 0
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static String getRealKey(String key) {
        if (mIsTestMode) {
            if (mTestKeyCache == null) {
                // The set is assigned before getJsonArray is called because getJsonArray itself
                // calls getRealKey; the inner call sees a non-null cache and stops there.
                mTestKeyCache = new HashSet<>();
                JSONArray testArray = getJsonArray("");
                if (testArray != null) {
                    for (int i = 0; i < testArray.length(); i++) {
                        mTestKeyCache.add(testArray.optString(i));
                    }
                }
            }
            if (mTestKeyCache != null && mTestKeyCache.contains(key)) {
                // For example, with foo in the test list, a read of foo returns the value stored
                // under test_foo.
                key = "test_" + key;
            }
        }
        return key;
    }

    /**
     * Runs on the Timer's thread and only starts the asynchronous fetch; the result arrives
     * through the completion listener.
     */
    public static final class FetchAndActivateTask extends TimerTask {
        @Override
        public void run() {
            FrcHelper.firebaseRemoteFetchAndActivate();
        }
    }
}
