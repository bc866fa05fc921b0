/*
 * Checks that the crash handler writes an uncaught throwable to its log file and then hands that
 * same throwable on to the previously installed handler.
 */
package com.welvelix.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void crashIsWrittenThenPassedOn() throws Exception {
        ThLog.gEncryptedTagNameMap.put(FileUtils.class, "");
        File log = new File(mFolder.getRoot(), "crash.txt");
        // A one-element array is used because the lambda below may only capture effectively final
        // locals, yet it must record the throwable it receives.
        Throwable[] passedOn = new Throwable[1];
        // Installed as the app's start does
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Points the crash log into the temporary folder, which JUnit deletes after the test.
        crashHandler.mCrashLogPath = log.getPath();
        CrashHandler.sOldHandler = (thread, throwable) -> passedOn[0] = throwable;

        RuntimeException crash = new RuntimeException("crashed here");
        crashHandler.uncaughtException(Thread.currentThread(), crash);

        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("RuntimeException: crashed here"));
        assertSame(crash, passedOn[0]);
    }
}
