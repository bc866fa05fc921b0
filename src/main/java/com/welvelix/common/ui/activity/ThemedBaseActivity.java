/*
 * Replaces an activity's launch theme with the app's selected theme before the base class's
 * onCreate runs. This happens only when the theme manager is initialized and the activity is
 * configured with one of the manager's two init themes. setupTheme looks up the spec for the
 * selected theme id and falls back to the default spec. It then picks that spec's transparent or
 * normal theme resource, depending on which init theme the activity declared.
 */
package com.welvelix.common.ui.activity;

import android.os.Bundle;

import com.welvelix.common.business.ThThemeManager;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.PresentableBaseActivity;

public abstract class ThemedBaseActivity<P extends Presenter> extends PresentableBaseActivity<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThThemeManager themeManager = ThThemeManager.getInstance();

        // Only an activity whose configured theme equals one of the two init themes is re-themed;
        // any other configured theme is left as it is.
        if (themeManager.mIsThemeInitialized) {
            int configuredThemeResId = getConfiguredThemeResId();
            if (configuredThemeResId == themeManager.mAppInitTheme
                    || configuredThemeResId == themeManager.mAppInitTransparentTheme) {
                setupTheme();
            }
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Set theme before super call in onCreate.
     */
    public void setupTheme() {
        ThThemeManager themeManager = ThThemeManager.getInstance();

        int appThemeId = themeManager.getAppThemeId(getApplicationContext());

        // An id with no entry in the map yields null, so the default spec is used; if that is also
        // null, setTheme is never called and the configured theme stays.
        ThThemeManager.ThemeSpec themeSpec = themeManager.mAppThemesMap.get(appThemeId);
        if (themeSpec == null) {
            // Use default theme
            themeSpec = themeManager.mAppDefaultThemeSpec;
        }

        if (themeSpec != null) {
            int configuredThemeResId = getConfiguredThemeResId();
            // The transparent init theme selects the spec's transparentTheme field; any other
            // configured value selects its theme field.
            boolean isThemeTransparent = configuredThemeResId == themeManager.mAppInitTransparentTheme;

            int themeId;
            if (isThemeTransparent) {
                themeId = themeSpec.transparentTheme;
                // A resource id of zero or less counts as unset; the default spec's transparent
                // theme is then tried, and if that is also unset the configured theme stays.
                if (themeId <= 0) {
                    // Try to use default theme transparent theme
                    if (themeManager.mAppDefaultThemeSpec != null) {
                        themeId = themeManager.mAppDefaultThemeSpec.transparentTheme;

                        if (themeId > 0) {
                            setTheme(themeId);
                        }
                    }
                } else {
                    setTheme(themeId);
                }
            } else {
                themeId = themeSpec.theme;
                if (themeId <= 0) {
                    // Try to use default theme
                    if (themeManager.mAppDefaultThemeSpec != null) {
                        themeId = themeManager.mAppDefaultThemeSpec.theme;

                        if (themeId > 0) {
                            setTheme(themeId);
                        }
                    }
                } else {
                    setTheme(themeId);
                }
            }
        }
    }
}
