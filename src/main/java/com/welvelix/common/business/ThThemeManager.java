/*
 * Lazily created singleton, published through a volatile field with double-checked locking, that
 * holds the app's initial theme ids and a SparseArray of ThemeSpec entries keyed by int. ThemeSpec
 * pairs a normal theme resource with its transparent variant.
 */
package com.welvelix.common.business;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

public class ThThemeManager {
    
    public int mAppInitTheme;
    public int mAppInitTransparentTheme;
    public SparseArray<ThemeSpec> mAppThemesMap;
    public ThemeSpec mAppDefaultThemeSpec;
    /**
     * Volatile, so a write on one thread is seen by readers on others; it starts false.
     */
    public volatile boolean mIsThemeInitialized;
    
    public static volatile ThThemeManager gInstance;

    public ThThemeManager() {
        new ArrayList<>();
        mAppThemesMap = new SparseArray<>();
        mIsThemeInitialized = false;
    }

    public static ThThemeManager getInstance() {
        if (gInstance == null) {
            synchronized (ThThemeManager.class) {
                if (gInstance == null) {
                    gInstance = new ThThemeManager();
                }
            }
        }
        return gInstance;
    }

    public int getAppThemeId(Context context) {
        return 0;
    }

    public static class ThemeSpec {
        public int theme;
        public int transparentTheme;
    }
}
