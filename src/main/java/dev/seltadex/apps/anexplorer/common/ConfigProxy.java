/*
 * Setters get an editor from createPreferenceEditor, put one typed value and commit it. Getters
 * read the same file straight from the Context and fall back to the caller's default. Each call
 * looks the file up again by mConfigFileName, so one instance needs no Context kept between calls.
 */
package dev.seltadex.apps.anexplorer.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the private SharedPreferences file named at construction.
 */
public class ConfigProxy {
    public String mConfigFileName;

    public ConfigProxy(String configFileName) {
        mConfigFileName = configFileName;
    }

    /**
     * Returns false when no editor could be made, and otherwise returns what commit reports, so
     * false also means the write was not saved.
     */
    public boolean setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = createPreferenceEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putString(key, value);
        // commit writes synchronously and reports success; apply would return nothing for setValue
        // to pass back.
        return editor.commit();
    }

    public boolean setValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = createPreferenceEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean setValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = createPreferenceEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean setValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = createPreferenceEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putLong(key, value);
        return editor.commit();
    }

    public String getValue(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    /**
     * The default comes back when the key is absent, but a key stored under another type, such as
     * an int read with this long getter, makes SharedPreferences throw ClassCastException.
     */
    public long getValue(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    public boolean getValue(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public int getValue(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
        return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
    }

    /**
     * Returns null only when getSharedPreferences gave null, which is the case every setter checks
     * before writing.
     */
    public final SharedPreferences.Editor createPreferenceEditor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
        if (preferences == null) {
            return null;
        }

        return preferences.edit();
    }
}
