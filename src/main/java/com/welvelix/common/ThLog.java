/*
 * Wraps slf4j over logback so that debug-level and event messages go either straight to logcat or,
 * once file logging is set up, through logback to logcat and rolling files. Instances are made per
 * tag by createCommonLogger, or by fromClass, which XORs a per-class hex string into the tag. Each
 * instance holds the shared "Common" module config and two slf4j loggers. Output calls check the
 * global gLogLevel first, then the module flag, then prefix the tag. Tag names are read once, by
 * initConfigure and by each constructor, so they must be set before either runs.
 */
package com.welvelix.common;

import android.util.Log;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AsyncAppenderBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.welvelix.common.log.ThSizeAndTimeBasedFNATP;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装 logback 的 slf4j 提供记录 android.util.Log 和文件日志的能力
 * 此类只做封装，配置由使用者手动指定或默认选择
 */
public class ThLog {
    /**
     * Looked up by name in the constructor, so each instance keeps the logger for the
     * gDebugLogTagName in force when it was built.
     */
    public Logger mDebugLogger = null;
    public Logger mEventFileLogger = null;

    /**
     * Repeating XOR key for getDecryptedLogTag; its bytes come back through getBytes, which uses
     * the platform default charset.
     */
    public static final String STATIC_STR_KEY = new String(hexToByte("676F6F645F6776"));

    // 这些开关可能会被多个线程写，标记为 volatile
    public static volatile boolean gEnableEventLogcat = false;
    public static volatile boolean gEnableDebugLogFile = false;
    public static volatile boolean gEnableEventLogFile = false;
    public String mTag;

    // 调试日志默认的 TAG 名
    public static String gDebugLogTagName = "ThLog";
    // Event 日志默认的 TAG 名
    public static String gEventLogTagName = "ThEvent";

    /**
     * 当前允许输出的日志等级，数值越小输出越多：
     * 1 verbose, 2 debug, 3 info, 4 warn, 5 error
     */
    public static volatile int gLogLevel = 5;

    /**
     * Set inside the synchronized configLogbackLoggerIfNeeded only after configureLogback returns,
     * so that path sets up logback once per process.
     */
    public static volatile boolean gIsFileLogInit = false;

    public static String gDebugLogFilesFolderPath = null; // 本地日志默认的目录路径
    public static String gEventLogFilesFolderPath = null; // 本地日志默认的目录路径

    /**
     * Chooses what fromClass does for a class with no entry in gEncryptedTagNameMap: throw when
     * true, return null when false.
     */
    public static boolean gExceptionWhenNoThLogFoundOfClass = false;

    /**
     * A second registerModule for the same name replaces the entry, but instances made earlier
     * keep the old config object.
     */
    public static Map<String, ThLogModuleConfig> gLogModuleConfigs = new HashMap<String, ThLogModuleConfig>(3);

    public static Map<Class<?>, String> gEncryptedTagNameMap = new HashMap<>();

    /**
     * Builds a new ThLog on every call with no caching; callers must handle null when the flag is
     * off and the class has no entry.
     */
    public static ThLog fromClass(Class<?> clazz) {
        String logTagStrEncrypted = gEncryptedTagNameMap.get(clazz);
        if (logTagStrEncrypted != null) {
            String tagName = getDecryptedLogTag(logTagStrEncrypted);
            return createCommonLogger(tagName);
        } else
        if (gExceptionWhenNoThLogFoundOfClass) {
            throw new NullPointerException(
                    "You must define the ThLogTag of the class, " +
                    clazz.getName());
        } else {
            return null;
        }
    }

    /**
     * Hex-decodes the input, then XORs byte i with key byte i % k, where k is the key length; with
     * k = 7, input byte 9 uses key byte 2. The result is read as UTF-8.
     */
    public static String getDecryptedLogTag(String str) {
        byte[] bytes = hexToByte(str);
        byte[] keyBytes = STATIC_STR_KEY.getBytes();
        byte[] xorBytes = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            int keyIndex = i % keyBytes.length;
            byte temp = (byte) (bytes[i] ^ keyBytes[keyIndex]);
            xorBytes[i] = temp;
        }

        return new String(xorBytes, Charset.forName("UTF-8"));
    }

    /**
     * Two hex digits make one byte and a trailing odd digit is ignored. A pair that fails to parse
     * is printed and leaves that byte 0. byteValue wraps values above 7F, so "FF" parses to 255
     * and is stored as -1.
     */
    public static byte[] hexToByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The config is kept by reference, so later changes to its mEnableLog apply to this instance
     * at once.
     */
    public ThLog(ThLogModuleConfig moduleConfig, String tag) {
        mThLogModuleConfig = moduleConfig;
        mTag = tag;

        // 获取 Logback logger 的引用
        mDebugLogger = LoggerFactory.getLogger(gDebugLogTagName);
        mEventFileLogger = LoggerFactory.getLogger(gEventLogTagName);
    }

    public ThLogModuleConfig mThLogModuleConfig;

    /**
     * 允许 ThModule 注册
     */
    public static void registerModule(String moduleName, boolean moduleLoggerEnabled) {
        ThLogModuleConfig config = new ThLogModuleConfig(moduleLoggerEnabled);
        gLogModuleConfigs.put(moduleName, config);
    }

    /**
     * 创建一个日志对象，以下情况会使真正的日志调用被跳过：
     * 1. 模块日志未开启 
     * 2. 全局日志级别高于当前调用的级别
     * @param tag 日志 TAG
     * @return 可用的日志对象
     */
    public static ThLog createCommonLogger(String tag) {
        // If "Common" was never registered, the config is null. isModuleLogEnabled then returns
        // false and no call produces output.
        return new ThLog(gLogModuleConfigs.get("Common"), tag);
    }

    /**
     * 允许输出所有级别的日志
     */
    public static void enableAllLogLevels() {
        // Level 1 lets v and every higher level through, since each method returns only when
        // gLogLevel exceeds its own number.
        gLogLevel = 1;
    }

    /**
     * Each call stores the paths and switches, but logback is set up only by the first call that
     * turns on a file feature. Later calls with new paths do not move the files.
     */
    public static void initConfigure(
            String debugLogFilePath, String eventLogFilePath,
            boolean enableLocalDebugFeature, boolean enableLocalEventFeature) {

        synchronized (ThLog.class) {
            gDebugLogFilesFolderPath = debugLogFilePath;
            gEventLogFilesFolderPath = eventLogFilePath;

            gEnableDebugLogFile = enableLocalDebugFeature;
            gEnableEventLogFile = enableLocalEventFeature;

            // With both features off nothing is configured, so a later call that turns one on
            // still triggers setup.
            if (gEnableDebugLogFile || gEnableEventLogFile) {
                configLogbackLoggerIfNeeded();
            }
        }
    }

    /**
     * {@hide}
     */
    public static void setDebugLogBaseTagName(String tagName) {
        // Call this before initConfigure and before creating instances: configureLogback and the
        // constructor each read gDebugLogTagName once, and a later change leaves both on the old
        // logger name.
        synchronized (ThLog.class) {
            if (tagName != null) {
                gDebugLogTagName = tagName;
            }
        }
    }

    /**
     * {@hide}
     */
    public static void setEventLogBaseTagName(String tagName) {
        // The same ordering rule holds here, but event() reads gEventLogTagName directly for its
        // logcat output, so that part follows a change at once.
        synchronized (ThLog.class) {
            if (tagName != null) {
                gEventLogTagName = tagName;
            }
        }
    }

    public static synchronized void configLogbackLoggerIfNeeded() {
        if (!gIsFileLogInit) {
            configureLogback(gDebugLogFilesFolderPath, gEventLogFilesFolderPath);
            gIsFileLogInit = true;
        }
    }

    public static void configureLogback(
            String debugLogFolderPath, String eventLogFolderPath) {
        // The cast holds only when logback is the slf4j binding. reset() then drops every appender
        // and level set earlier.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        if (context != null) {

            context.reset();

            // 配置本地日志和滚动日志策略，使 appender 绑定

            RollingFileAppender<ILoggingEvent> activitiesDebugFileAppender = new RollingFileAppender<ILoggingEvent>();
            activitiesDebugFileAppender.setAppend(true);
            activitiesDebugFileAppender.setContext(context);
            activitiesDebugFileAppender.setFile(debugLogFolderPath + "/debug_log.txt");

            ThSizeAndTimeBasedFNATP<ILoggingEvent> triggeringPolicy = new ThSizeAndTimeBasedFNATP<ILoggingEvent>();
            triggeringPolicy.setMaxFileSize("5mb");

            TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
            rollingPolicy.setFileNamePattern(debugLogFolderPath + "/log.%d{yyyy-MM}.%i.zip"); // 与 encoder 配置无关，仅为文件滚动存档用途
            rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
            // With a monthly pattern, 12 periods keep about a year of archives before older ones
            // are removed.
            rollingPolicy.setMaxHistory(12);
            rollingPolicy.setParent(activitiesDebugFileAppender);
            rollingPolicy.setContext(context);
            // The policy and the encoder are both started before the appender that uses them is
            // started.
            rollingPolicy.start();

            activitiesDebugFileAppender.setRollingPolicy(rollingPolicy);

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n");
            encoder.setContext(context);
            encoder.start();

            activitiesDebugFileAppender.setEncoder(encoder);
            activitiesDebugFileAppender.start();

            AsyncAppenderBase<ILoggingEvent> activitiesDebugFileAsyncAppender = new AsyncAppender();
            activitiesDebugFileAsyncAppender.setDiscardingThreshold(0);// 防止日志被 queue 丢弃
            // Up to 1024 events wait here, so the logging thread does no disk writes. A threshold
            // of 0 means no level is dropped when the queue nears full; a full queue makes callers
            // wait.
            activitiesDebugFileAsyncAppender.setQueueSize(1024);
            activitiesDebugFileAsyncAppender.addAppender(activitiesDebugFileAppender);
            activitiesDebugFileAsyncAppender.start();

            PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
            logcatEncoder.setContext(context);
            logcatEncoder.setPattern("[%level], %msg%n");
            logcatEncoder.start();

            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(context);
            logcatAppender.setEncoder(logcatEncoder);
            logcatAppender.start();

            // The logcat appender is on this same logger, so with file logging on, debug messages
            // reach logcat through logback and not through Log.
            ch.qos.logback.classic.Logger debugLog = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(gDebugLogTagName);
            // TRACE lets every event through logback; filtering is left to gLogLevel in the output
            // methods.
            debugLog.setLevel(Level.TRACE);
            debugLog.addAppender(logcatAppender);
            debugLog.addAppender(activitiesDebugFileAsyncAppender);

            // Event 日志

            RollingFileAppender<ILoggingEvent> eventFileAppender = new RollingFileAppender<ILoggingEvent>();
            eventFileAppender.setAppend(true);
            eventFileAppender.setContext(context);
            eventFileAppender.setFile(eventLogFolderPath + "/event_log.txt");

            // Rolls when the active file passes 5mb or the month changes. %i numbers the archives
            // within one month, and the .zip suffix makes logback compress them.
            SizeAndTimeBasedFNATP<ILoggingEvent> eventFileLogTriggeringPolicy = new SizeAndTimeBasedFNATP<ILoggingEvent>();
            eventFileLogTriggeringPolicy.setMaxFileSize("5mb");

            TimeBasedRollingPolicy<ILoggingEvent> eventFileLogRollingPolicy = new TimeBasedRollingPolicy<>();
            eventFileLogRollingPolicy.setFileNamePattern(eventLogFolderPath + "/event_log.%d{yyyy-MM}.%i.zip");
            eventFileLogRollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(eventFileLogTriggeringPolicy);
            eventFileLogRollingPolicy.setMaxHistory(12);
            eventFileLogRollingPolicy.setParent(eventFileAppender);
            eventFileLogRollingPolicy.setContext(context);
            eventFileLogRollingPolicy.start();

            eventFileAppender.setRollingPolicy(eventFileLogRollingPolicy);

            PatternLayoutEncoder eventFileLogEncoder = new PatternLayoutEncoder();
            eventFileLogEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} %msg%n");
            eventFileLogEncoder.setContext(context);
            eventFileLogEncoder.start();

            eventFileAppender.setEncoder(eventFileLogEncoder);
            eventFileAppender.start();

            AsyncAppenderBase<ILoggingEvent> eventFileAsyncAppender = new AsyncAppender();
            eventFileAsyncAppender.setDiscardingThreshold(0);// 防止日志被 queue 丢弃
            eventFileAsyncAppender.setQueueSize(1024);
            eventFileAsyncAppender.addAppender(eventFileAppender);
            eventFileAsyncAppender.start();

            ch.qos.logback.classic.Logger eventLog = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(gEventLogTagName);
            eventLog.setLevel(Level.TRACE);
            // Only the file appender is attached; event logcat output comes from the Log.i call in
            // event().
            eventLog.addAppender(eventFileAsyncAppender);
        }
    }

    /**
     * Example: tag "Net" and message "ok" give "[Net] ok".
     */
    public final String formattedLogMessage(String message) {
        return "[" + mTag + "] " + message;
    }

    public static class ThLogModuleConfig {
        public ThLogModuleConfig(boolean moduleLoggerEnabled) {
            mEnableLog = moduleLoggerEnabled;
        }
        public volatile boolean mEnableLog = false;
    }

    /**
     * The config is captured in the constructor, so registering "Common" afterwards does not
     * enable instances that already exist.
     */
    public final boolean isModuleLogEnabled() {
        return (mThLogModuleConfig != null
                && mThLogModuleConfig.mEnableLog);
    }

    public void d(String msg) {
        // Passes only when gLogLevel is 1 or 2.
        if (gLogLevel > 2) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        msg = formattedLogMessage(msg);

        // With file logging on, logback's appenders send the message to logcat and the debug file.
        // Otherwise it goes straight to logcat at info priority.
        if (gEnableDebugLogFile) {
            mDebugLogger.debug(msg);
        } else {
            Log.i(gDebugLogTagName, msg);
        }
    }

    public void v(String msg) {
        // Verbose needs gLogLevel 1, which enableAllLogLevels sets; it maps to slf4j trace.
        if (gLogLevel > 1) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        msg = formattedLogMessage(msg);

        if (gEnableDebugLogFile) {
            mDebugLogger.trace(msg);
        } else {
            Log.i(gDebugLogTagName, msg);
        }
    }

    public void i(String msg) {
        if (gLogLevel > 3) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        msg = formattedLogMessage(msg);

        if (gEnableDebugLogFile) {
            mDebugLogger.info(msg);
        } else {
            Log.i(gDebugLogTagName, msg);
        }
    }

    public void w(String msg) {
        if (gLogLevel > 4) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        log_warn(msg);
    }

    /**
     * Skips the level and module checks and does not replace a null message, so the w overloads do
     * both before calling here.
     */
    public final void log_warn(String msg) {
        msg = formattedLogMessage(msg);

        if (gEnableDebugLogFile) {
            mDebugLogger.warn(msg);
        } else {
            Log.w(gDebugLogTagName, msg);
        }
    }

    public void e(String msg) {
        // Error is the top of the documented 1 to 5 range, so only the module flag stops it at
        // those levels.
        if (gLogLevel > 5) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        log_error(msg);
    }

    public final void log_error(String msg) {
        String originMsg = msg;
        msg = formattedLogMessage(msg);

        if (gEnableDebugLogFile) {
            mDebugLogger.error(formattedLogMessage(originMsg));
        } else {
            Log.e(gDebugLogTagName, msg);
        }
    }

    public void e(String msg, Throwable e) {
        if (gLogLevel > 5) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        // The stack trace follows on a new line. Log.getStackTraceString gives an empty string for
        // a null throwable, which leaves just the message and a newline.
        log_error(msg + '\n' + Log.getStackTraceString(e));
    }

    public void w(String msg, Throwable e) {
        if (gLogLevel > 4) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        log_warn(msg + '\n' + Log.getStackTraceString(e));
    }

    public void w(Throwable e) {
        if (gLogLevel > 4) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        // With no message and no throwable there is nothing to write.
        if (e == null) {
            return;
        }

        log_warn(Log.getStackTraceString(e));
    }

    public void e(Throwable e) {
        if (gLogLevel > 5) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (e == null) {
            return;
        }

        log_error(Log.getStackTraceString(e));
    }

    /**
     * Ignores gLogLevel. It needs at least one event switch on and the module enabled, and it can
     * write to the event file and to logcat together.
     */
    public void event(String msg) {
        if (!gEnableEventLogcat
                && !gEnableEventLogFile) {
            return;
        }

        if (!isModuleLogEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        msg = formattedLogMessage(msg);

        if (gEnableEventLogFile) {
            // Set in the constructor, but writes reach a file only if configureLogback has
            // attached the event appender to this logger name.
            if (mEventFileLogger != null) {
                mEventFileLogger.info(msg);
            }
        }

        if (gEnableEventLogcat) {
            Log.i(gEventLogTagName, msg);
        }
    }
}
