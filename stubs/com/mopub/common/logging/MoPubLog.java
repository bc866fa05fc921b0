/* Plain stand-in for the MoPub SDK's MoPubLog (stubs/): writes the ad events to logcat. */
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {

    public enum LogLevel {
        DEBUG
    }

    public enum AdLogEvent {
        LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED, SHOW_SUCCESS, CLICKED, CUSTOM
    }

    public static void log(AdLogEvent event, Object... args) {
        Log.d("MoPub", args.length == 0 ? event.name() : event.name() + " " + Arrays.toString(args));
    }
}
