package com.welvelix.common;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class ThLogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        ThLog.gEnableDebugLogFile = false;
        ThLog.gLogLevel = Log.ERROR;
    }

    @Test
    public void fileLoggingWritesTheDebugLog() throws Exception {
        File folder = mFolder.getRoot();
        // As the developer screen's debug log switch and the start do
        ThLog.registerModule("Common", true);
        ThLog.enableAllLogLevels();
        ThLog.initConfigure(folder.getPath(), folder.getPath(), true, false);

        ThLog.createCommonLogger("").d("written to the file");
        // Stopping the context flushes the asynchronous appender
        ((LoggerContext) LoggerFactory.getILoggerFactory()).stop();

        String log = new String(Files.readAllBytes(new File(folder, "debug_log.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("[DEBUG],[] written to the file"));
    }
}
