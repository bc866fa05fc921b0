package dev.seltadex.apps.anexplorer.common;

import android.content.Context;

import java.util.Random;

/**
 * The app's own settings, kept in one private preferences file.
 */
public class MainConfigHost {
    public static ConfigProxy gConfigProxy = new ConfigProxy("main");

    public static boolean getAlwaysShowAdsEnabled(Context context) {
        return gConfigProxy.getValue(context, "always_show_ads", false);
    }

    public static boolean shouldShowProviderNameWhenShowAd(Context context) {
        return gConfigProxy.getValue(context, "show_toast_when_show_ad", false);
    }

    public static String getFakeRegion(Context context) {
        return gConfigProxy.getValue(context, "FakeRegion", null);
    }

    /**
     * The first start stores its own time, unless a time was set before.
     */
    public static long getFreshInstallTime(Context context) {
        long installTime = gConfigProxy.getValue(context, "first_install_time", 0L);
        if (installTime <= 0) {
            installTime = System.currentTimeMillis();
            setFirstInstallTime(context, installTime);
        }
        return installTime;
    }

    public static boolean setFirstInstallTime(Context context, long installTime) {
        return gConfigProxy.setValue(context, "first_install_time", installTime);
    }

    public static boolean getNeverShowRecommendtoUsEzGallery(Context context) {
        return gConfigProxy.getValue(context, "never_show_recommend_to_us_ez_gallery", false);
    }

    public static boolean setNeverShowRecommendtoUsEzGallery(Context context, boolean neverShow) {
        return gConfigProxy.setValue(context, "never_show_recommend_to_us_ez_gallery", neverShow);
    }

    /**
     * 1 lists and 2 shows thumbnails; roots without their own mode use this one.
     */
    public static int getUserMode(Context context) {
        return gConfigProxy.getValue(context, "user_mode", 1);
    }

    /**
     * A number in 0..99 drawn once and kept, which picks the user's range in remote config values.
     */
    public static int getUserRandomNumber(Context context) {
        int number = gConfigProxy.getValue(context, "user_random_number", -1);
        if (number < 0) {
            number = new Random().nextInt(100);
            gConfigProxy.setValue(context, "user_random_number", number);
        }
        return number;
    }

    public static boolean isDebugEnabled(Context context) {
        return gConfigProxy.getValue(context, "debug_enabled", false);
    }
}
