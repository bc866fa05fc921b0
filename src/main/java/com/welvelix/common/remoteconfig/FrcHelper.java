package com.welvelix.common.remoteconfig;

import android.annotation.SuppressLint;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig$$Lambda$3;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig$$Lambda$6;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.DocumentsApplication$2;

import java.util.HashSet;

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
    }

    public static boolean mIsTestMode;
    public static HashSet<String> mTestKeyCache = null;

    public static void firebaseRemoteFetchAndActivate() {
        final FirebaseRemoteConfig firebaseRemoteConfig = mFirebaseRemoteConfig;
        final ConfigFetchHandler fetchHandler = firebaseRemoteConfig.fetchHandler;
        long minimumFetchInterval = fetchHandler.frcMetadata.frcMetadata.getLong("minimum_fetch_interval_in_seconds",
                ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
        // Developer mode fetches without any minimum interval
        final long fetchInterval = fetchHandler.frcMetadata.frcMetadata.getBoolean("is_developer_mode_enabled", false)
                ? 0L : minimumFetchInterval;
        fetchHandler.fetchedConfigsCache.get()
                .continueWithTask(fetchHandler.executor,
                        previousTask -> ConfigFetchHandler._lambda$fetch$0(fetchHandler, fetchInterval, previousTask))
                .onSuccessTask(FirebaseRemoteConfig$$Lambda$6.instance)
                .onSuccessTask(firebaseRemoteConfig.executor, new FirebaseRemoteConfig$$Lambda$3(firebaseRemoteConfig))
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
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
            mTestKeyCache = null;
            long currentFrcVersion = getLong("");
            if (gLastRefreshedFrcVersionId <= 0 || gLastRefreshedFrcVersionId != currentFrcVersion) {
                gLastRefreshedFrcVersionId = currentFrcVersion;
                if (gCallback != null) {
                    ((DocumentsApplication$2) gCallback).onRefresh();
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
        ConfigGetParameterHandler getHandler = mFirebaseRemoteConfig.getHandler;
        Long activatedValue = ConfigGetParameterHandler.getLongFromCache(getHandler.activatedConfigsCache, key);
        if (activatedValue != null) {
            return activatedValue;
        }
        Long defaultValue = ConfigGetParameterHandler.getLongFromCache(getHandler.defaultConfigsCache, key);
        if (defaultValue != null) {
            return defaultValue;
        }
        ConfigGetParameterHandler.logParameterValueDoesNotExist(key, "Long");
        return 0;
    }

    public static String getRealKey(String key) {
        if (mIsTestMode) {
            if (mTestKeyCache == null) {
                mTestKeyCache = new HashSet<>();
                JSONArray testArray = getJsonArray("");
                if (testArray != null) {
                    for (int i = 0; i < testArray.length(); i++) {
                        mTestKeyCache.add(testArray.optString(i));
                    }
                }
            }
            if (mTestKeyCache != null && mTestKeyCache.contains(key)) {
                key = "test_" + key;
            }
        }
        return key;
    }
}
