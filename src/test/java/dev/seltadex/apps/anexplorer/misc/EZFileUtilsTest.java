/*
 * Checks two file helpers. Moving a storage file into the recycle bin keeps its path below storage
 * under a folder named by the given id, and that path maps back to where the file came from.
 * Picking a free name adds a counter.
 */
package dev.seltadex.apps.anexplorer.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.welvelix.common.ThLog;
import com.welvelix.common.util.FileUtils;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EZFileUtilsTest {

    /**
     * Creates missing parent folders, then writes the text's bytes, replacing any file already
     * there.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    @Test
    public void recycleBinKeepsTheFileAndItsOriginalPath() throws IOException {
        ThLog.gEncryptedTagNameMap.put(FileUtils.class, "");
        final Context context = RuntimeEnvironment.getApplication();
        final File photo = write(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), "jpeg");
        final DocumentInfo doc = new DocumentInfo();
        doc.path = photo.getAbsolutePath();

        EZFileUtils.moveFileToRecycleBin(context, doc, "1000");

        // The bin copy sits at <bin>/1000/DCIM/a.jpg: the id "1000" becomes a folder, followed by
        // the path relative to external storage.
        final File kept = new File(EZFileUtils.getRecycleBinFolder(context), "1000/DCIM/a.jpg");
        assertEquals("jpeg", new String(Files.readAllBytes(kept.toPath())));
        assertEquals(photo.getAbsolutePath(), EZFileUtils.getOriginalPath(context, kept));
        // A file outside the bin maps to its own path.
        assertEquals(photo.getAbsolutePath(), EZFileUtils.getOriginalPath(context, photo));
    }

    @Test
    public void newNamesCountUpBeforeTheExtension() throws IOException {
        final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "names");
        final File file = new File(dir, "a.jpg");
        // A free name comes back unchanged; once a.jpg and then a (1).jpg exist, the counter
        // becomes 1 and then 2.
        assertEquals(file, EZFileUtils.getNewNameIfExists(file));

        write(file, "1");
        assertEquals(new File(dir, "a (1).jpg"), EZFileUtils.getNewNameIfExists(file));
        write(new File(dir, "a (1).jpg"), "2");
        assertEquals(new File(dir, "a (2).jpg"), EZFileUtils.getNewNameIfExists(file));

        final File folder = new File(dir, "b.c");
        assertTrue(folder.mkdirs());
        // A folder gets the counter after its whole name, so the dot in b.c is not taken as an
        // extension.
        assertEquals(new File(dir, "b.c (1)"), EZFileUtils.getNewNameIfExists(folder));
    }
}
