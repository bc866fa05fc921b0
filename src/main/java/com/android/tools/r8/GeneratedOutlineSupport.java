package com.android.tools.r8;

import com.welvelix.common.ThLog;

/**
 * Shared pieces of string building and logging, reached under this name.
 */
public class GeneratedOutlineSupport {

    public static StringBuilder outline59(String str) {
        return new StringBuilder(str);
    }

    /**
     * Logs msg followed by value at debug level.
     */
    public static void outline90(String msg, String value, ThLog log) {
        log.d(msg + value);
    }
}
