/*
 * Handles uncaught exceptions by appending a timestamped stack trace to the crash log path when
 * one is set. It then hands the exception to the previously installed handler. One shared instance
 * is created lazily with double-checked locking. sOldHandler must be assigned before any crash
 * reaches uncaughtException, because it is called unconditionally.
 */
package com.welvelix.common;

import android.text.TextUtils;

import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * volatile lets the unlocked check in getInstance see a fully built instance.
     */
    public static volatile CrashHandler gInstance;
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    public static Thread.UncaughtExceptionHandler sOldHandler;
    public String mCrashLogPath;

    public static CrashHandler getInstance() {
        if (gInstance == null) {
            synchronized (CrashHandler.class) {
                if (gInstance == null) {
                    gInstance = new CrashHandler();
                }
            }
        }
        return gInstance;
    }

    public void uncaughtException(Thread thread, Throwable th) {
        String crashLog;
        try {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(new SimpleDateFormat("", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
            sb.append("");
            sb.append(stringWriter.toString());
            sb.append("");
            crashLog = sb.toString();
            if (!TextUtils.isEmpty(this.mCrashLogPath)) {
                FileUtils.saveToFile(crashLog, new File(this.mCrashLogPath), true);
            }
        } catch (Exception e) {
            gDebug.e(e.getMessage(), e);
        }
        sOldHandler.uncaughtException(thread, th);
    }
}
