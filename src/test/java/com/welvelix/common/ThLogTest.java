/*
 * Runs ThLog under Robolectric. One test turns on file logging and reads the debug log written to
 * a temporary folder. The other checks that the level a process starts with lets errors through
 * but not warnings. Both change ThLog's static settings, which tearDown resets after each test.
 */
package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class ThLogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        // ThLog's statics live as long as the JVM, so without this reset one test's settings would
        // carry into the next.
        ThLog.gEnableDebugLogFile = false;
        ThLog.gLogLevel = 5;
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

        // Passing the log as the assertion message prints the file's contents when the check
        // fails.
        String log = new String(Files.readAllBytes(new File(folder, "debug_log.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("[DEBUG],[] written to the file"));
    }

    @Test
    public void theStartingLevelLogsErrorsOnly() throws Exception {
        // The fresh starting value replaces whatever earlier tests left in the loaded class, so
        // the check below sees what a new process would.
        ThLog.gLogLevel = startingLogLevel();
        ThLog.registerModule("Common", true);
        assertOnlyErrorsAreLogged();
    }

    /** Logs a warning and an error, and checks that only the error reaches the log. */
    public static void assertOnlyErrorsAreLogged() {
        // Clearing first means only the two lines logged here are counted.
        ShadowLog.clear();
        ThLog.createCommonLogger("").w("a warning");
        ThLog.createCommonLogger("").e("an error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ThLog");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("[] an error", logs.get(0).msg);
    }

    /**
     * The level a process starts with, read from a fresh copy of ThLog, since other tests in this
     * JVM change the loaded one.
     */
    private static int startingLogLevel() throws Exception {
        final byte[] bytes;
        // The class bytes are read as a resource next to ThLog, so the loader below can define
        // them a second time as a separate class.
        try (InputStream in = ThLog.class.getResourceAsStream("ThLog.class")) {
            bytes = in.readAllBytes();
        }
        ClassLoader loader = new ClassLoader(ThLog.class.getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                // Every other class still comes from the parent loader, so only ThLog gets a fresh
                // copy.
                if (!name.equals(ThLog.class.getName())) {
                    return super.loadClass(name);
                }
                // A repeated request returns the copy already defined, because defineClass throws
                // when one loader defines the same name twice.
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : defineClass(name, bytes, 0, bytes.length);
            }
        };
        // Reading a static field through reflection initialises the fresh class, so its static
        // initialiser sets gLogLevel anew.
        return loader.loadClass(ThLog.class.getName()).getField("gLogLevel").getInt(null);
    }
}
