/*
 * Applies window and orientation settings around an activity's creation: onPreCreate removes the
 * title bar, and onPostCreate picks the screen orientation.
 */
package com.welvelix.common.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import com.welvelix.common.util.AndroidUtils;

public class ThemeActivityDelegate {
    private static final String LOG_TAG = "ThemeActivityDelegate";

    public void onPreCreate(Activity activity){
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void onPostCreate(Activity activity, boolean forcePortraitForPhone) {
        try {
            // Tablets may rotate freely. Phones are locked to portrait only when asked; otherwise
            // their orientation is left unchanged.
            if (AndroidUtils.isTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (forcePortraitForPhone) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (IllegalStateException e) {
            // The exception is logged and swallowed only on API 26; on any other version it is
            // rethrown to the caller.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // 避免出现 java.lang.IllegalStateException: Only fullscreen opaque activities can request orientation
                // 原因：在 Android 8.0 中，透明主题背景的 Activity 无法设置方向。
                Log.w(LOG_TAG, "Just try catch that for Android 8.0, the activity with transparent background cannot set orientation.");
                Log.w(LOG_TAG, e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Empty hook called from BaseActivity.setTheme.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onSetTheme() {
    }

}
