package dev.seltadex.apps.anexplorer.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dev.seltadex.apps.anexplorer.DocumentsApplication;

/**
 * The user's settings that the screens read, kept in the default shared preferences: the accent
 * and primary colours, and whether deleted files go to the recycle bin first.
 */
public class SettingsActivity {
    public static final String KEY_ACCENT_COLOR = "accentColor";
    public static final String KEY_PRIMARY_COLOR = "primaryColor";
    public static final String KEY_RECYCLE_BIN = "recycleBin";

    public static final int DEFAULT_ACCENT_COLOR = 0xFFFF6F00;
    public static final int DEFAULT_PRIMARY_COLOR = 0xFF1976D2;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getAccentColor() {
        return getPreferences(DocumentsApplication.getInstance()).getInt(KEY_ACCENT_COLOR, DEFAULT_ACCENT_COLOR);
    }

    public static int getPrimaryColor() {
        return getPreferences(DocumentsApplication.getInstance()).getInt(KEY_PRIMARY_COLOR, DEFAULT_PRIMARY_COLOR);
    }

    public static boolean getRecycleBinState(Context context) {
        return getPreferences(context).getBoolean(KEY_RECYCLE_BIN, true);
    }
}
