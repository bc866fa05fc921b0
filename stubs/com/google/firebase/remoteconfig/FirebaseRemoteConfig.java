/*
 * Plain stand-in for Firebase Remote Config's FirebaseRemoteConfig, written from this project's
 * callers (FrcHelper and the remote config controllers behind it). There is no server: a fetch
 * reads the local JSON file (an object of key -> value) that the Java system property
 * "frc.config.file" names; when it is unset or the file is missing, the fetch succeeds with no new
 * values. Activated values win over the defaults that the app sets.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String CONFIG_FILE_PROPERTY = "frc.config.file";

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig gInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mActivated = new HashMap<>();
    // Values of the last fetch that are not activated yet, or null
    private Map<String, String> mFetched;
    private long mLastFetchTimeMillis = 0;
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (gInstance == null) {
            gInstance = new FirebaseRemoteConfig();
        }
        return gInstance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults; each value is kept as its string form.
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            mDefaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        FirebaseRemoteConfigSettings settings;
        synchronized (this) {
            settings = mSettings;
        }
        // Developer mode fetches without any minimum interval
        return fetch(settings.isDeveloperModeEnabled() ? 0 : settings.getMinimumFetchIntervalInSeconds());
    }

    /**
     * Reads the config file unless values were read less than the given interval ago.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (this) {
            if (mLastFetchTimeMillis > 0
                    && System.currentTimeMillis() - mLastFetchTimeMillis < minimumFetchIntervalInSeconds * 1000) {
                Log.d(TAG, "Fetch throttled, the values read last stay");
                return Tasks.forResult(null);
            }
        }

        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            Log.d(TAG, "No config file, nothing new fetched. Path: " + path);
            return Tasks.forResult(null);
        }

        Map<String, String> values = new HashMap<>();
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(text);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value != JSONObject.NULL) {
                    values.put(key, value.toString());
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Failed to read config file: " + path, e);
            return Tasks.forException(e);
        }

        synchronized (this) {
            mFetched = values;
            mLastFetchTimeMillis = System.currentTimeMillis();
        }
        Log.d(TAG, "Fetched " + values.size() + " values from " + path);
        return Tasks.forResult(null);
    }

    /**
     * The result is true when fetched values were activated, false when there were none to activate.
     */
    public synchronized Task<Boolean> activate() {
        if (mFetched == null) {
            return Tasks.forResult(false);
        }
        mActivated = mFetched;
        mFetched = null;
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetchTask = fetch();
        if (!fetchTask.isSuccessful()) {
            return Tasks.forException(fetchTask.getException());
        }
        return activate();
    }

    /**
     * The activated value, else the default, else "".
     */
    public synchronized String getString(String key) {
        String value = mActivated.get(key);
        if (value == null) {
            value = mDefaults.get(key);
        }
        return value != null ? value : "";
    }

    /**
     * The activated value if it is a long, else the default if it is one, else 0.
     */
    public synchronized long getLong(String key) {
        Long value = parseLong(mActivated.get(key));
        if (value == null) {
            value = parseLong(mDefaults.get(key));
        }
        return value != null ? value : 0;
    }

    private static Long parseLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
