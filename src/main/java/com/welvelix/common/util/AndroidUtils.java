/*
 * Static helpers over Android system services and package data. They cover network state,
 * installed apps and their version codes, launching apps, screen state, vibration, device size
 * class, country code, file URIs, system properties and layout direction. Most look up a service
 * or manager and return a neutral default when it is missing or the lookup fails. The device size
 * class is computed once and cached in a static field.
 */
package com.welvelix.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.welvelix.common.ThLog;

import java.io.File;
import java.util.Locale;

public class AndroidUtils {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public static String gProcessNameCache = null;

    /**
     * 检测网络设备是否可用, 包括 wifi / 3g 等
     *
     * @param context Context
     * @return true for available, false for not available
     */
    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context's service, so any Context can be passed.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all; otherwise the network's availability
        // decides.
        return activeNetInfo != null && activeNetInfo.isAvailable();
    }

    /**
     * 应用是否已安装。
     *
     * @param context     Context
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        try {
            // Only the lookup's success matters: NameNotFoundException means the package is not
            // installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null, after logging, when the package is missing; only versionCode is filled in.
     */
    public static VersionInfo getVersionCode(final Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            VersionInfo data = new VersionInfo();
            data.versionCode = info.versionCode;
            return data;
        } catch (PackageManager.NameNotFoundException e) {
            gDebug.e(e);
        }
        return null;
    }

    /**
     * 打开其他应用，根据包名。
     *
     * @param context     Context
     * @param packageName 包名
     */
    public static void openApp(Context context, String packageName) {
        if (context == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            if (!TextUtils.isEmpty(null)) {
                intent.setAction(null);
            }
            // NEW_TASK is required for startActivity from a non-activity context, so callers may
            // pass any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                gDebug.e(e);
            }
        } else {
            gDebug.d("Failed to get getLaunchIntentForPackage from packageName: " + packageName);
        }
    }

    /**
     * 判读设备是否开启
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            gDebug.e("PowerManager is null, return true as default");
            // With no PowerManager, the screen is reported as on.
            return true;
        }
        // isInteractive exists from API 20; older versions fall back to the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }

    public static void vibratePhone(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static class VersionInfo {
        public int versionCode;
    }

    public static String getHumanFriendlyByteCount(long bytes) {
        if (bytes == 0) {
            return "0";
        }
        // Values below 1024 come back as the plain number with no unit.
        if (bytes < 1024) {
            return String.valueOf(bytes);
        }

        // exp is the whole power of 1024 that fits in bytes: 3,000,000 gives a log ratio near
        // 2.15, so exp is 2 and the scaled value is about 2.86.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = ("").charAt(exp - 1) + "";
        Locale gLocale = CommonUtils.gLocale;
        return String.format(gLocale == null ? Locale.getDefault() : gLocale, "", bytes / Math.pow(1024, exp), pre);
    }

    /**
     * 判断当前主机是否为平板
     */
    public static int gDeviceType = 0;

    /**
     * gDeviceType is 0 until the first call, then 1 for normal sizes or 2 for large and xlarge, so
     * later calls skip reading the configuration.
     */
    public static boolean isTablet(Context context) {
        if (gDeviceType == 0) {
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            gDeviceType = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 2 : 1;
        }
        return gDeviceType == 2;
    }

    /**
     * 获取运营商
     */
    public static String getRegion(Context context) {
        String region = null;
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country is used only when the SIM reports a country. If the SIM country is
        // missing or the network value is empty, the default locale's country is used, which may
        // itself be empty.
        if (tm != null && !TextUtils.isEmpty(tm.getSimCountryIso())) {
            region = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(region)) {
                region = region.toUpperCase();
            }
        }
        if (TextUtils.isEmpty(region)) {
            Locale locale = Locale.getDefault();
            region = locale.getCountry();
            region = region.toUpperCase();
        }

        return region;
    }

    public static Uri getFileUri(Context context, File file) {
        // Above API 28 this requests a FileProvider content URI; at or below it, a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return getFileUri(context, file, true);
        } else {
            return getFileUri(context, file, false);
        }
    }

    /**
     * 获取文件uri
     */
    public static Uri getFileUri(Context context, File file, boolean needFilePro) {
        if (file == null) {
            return null;
        }
        if (needFilePro && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = context.getPackageName();
            // The authority is the app's package name plus ".core.fileProvider". FileProvider
            // needs a provider registered under that authority that covers the file's directory,
            // and it throws otherwise.
            return FileProvider.getUriForFile(context, packageName + ".core.fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 检测系统属性
     */
    public static String getSystemProperty(String propName) {
        String line;
        try {
            // Calls the hidden SystemProperties.get(String) by reflection; any failure is logged
            // and null is returned.
            line = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, propName);
        } catch (Exception ex) {
            gDebug.e(ex);
            line = null;
        }
        return line;
    }

    public static boolean isRTL(Context context) {
        // Layout direction exists from API 17; earlier versions always report left to right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return false;
        }
    }
}
