/*
 * Checks that folder file counts and sizes take in files in subfolders, skip empty folders, and
 * treat a plain file as one file of its own length.
 */
package dev.seltadex.apps.anexplorer.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Writes that many zero bytes, so the byte count is the file size.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void countsAndSizesFilesAtAnyDepth() throws IOException {
        final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sizes");
        write(new File(dir, "a"), 3);
        write(new File(dir, "b"), 5);
        write(new File(dir, "sub/c"), 2);
        new File(dir, "empty").mkdirs();

        // a, b and sub/c give 3 files and 3 + 5 + 2 = 10 bytes; the empty folder adds nothing to
        // either.
        assertEquals(3, Utils.getDirectoryFileCount(dir));
        assertEquals(10, Utils.getDirectorySize(dir));
        assertEquals(1, Utils.getDirectoryFileCount(new File(dir, "b")));
        assertEquals(5, Utils.getDirectorySize(new File(dir, "b")));
    }
}
