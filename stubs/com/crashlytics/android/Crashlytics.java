/*
 * Plain stand-in for the Crashlytics SDK's Crashlytics class, written from this project's callers
 * (ImageBrowserActivity, ChooseDirectoryDialogFragment, FileOperationDialogFragment). Nothing is
 * sent anywhere: a reported exception goes to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
