/*
 * Exercises the external storage document provider through the content resolver, on Robolectric's
 * external storage folder. It covers listing roots and folders with saved sort orders; creating,
 * renaming and deleting; copying and moving with progress events and cancellation; compressing and
 * uncompressing with and without a password; and turning a bookmark into a root. Progress events
 * arrive over the default EventBus and are collected in mEvents. names reads a folder straight
 * from the provider and sorts it, while load goes through DirectoryLoader and keeps the order the
 * app applies.
 */
package dev.seltadex.apps.anexplorer.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.CancelOperation;
import dev.seltadex.apps.anexplorer.event.FileCopyEvent;
import dev.seltadex.apps.anexplorer.event.FileUncompressEvent;
import dev.seltadex.apps.anexplorer.loader.DirectoryLoader;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageProviderTest {
    private static final String AUTHORITY = ExternalStorageProvider.AUTHORITY;

    private ContentResolver mResolver;
    private File mStorage;
    /**
     * JUnit makes a new instance for each test method, so this starts empty each time; the
     * compress test also clears it between rounds.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // Reports external storage as mounted for the provider under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mStorage = Environment.getExternalStorageDirectory();
        // Registering lets the two @Subscribe methods receive events; tearDown unregisters, so the
        // shared default bus does not keep this instance after the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCopy(FileCopyEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onUncompress(FileUncompressEvent event) {
        mEvents.add(event);
    }

    private File write(String path, String text) throws IOException {
        final File file = new File(mStorage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /**
     * Counts files with the given name anywhere below the folder, descending into every subfolder.
     */
    private static int count(File folder, String name) {
        int count = 0;
        for (File file : folder.listFiles()) {
            count += file.isDirectory() ? count(file, name) : name.equals(file.getName()) ? 1 : 0;
        }
        return count;
    }

    private static Uri doc(String documentId) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
    }

    /**
     * Lists a folder's child display names straight from the provider and sorts them, so the
     * result does not depend on the provider's order.
     */
    private List<String> names(String parentId) {
        final List<String> names = new ArrayList<>();
        try (Cursor cursor = mResolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentId), null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(DocumentInfo.fromCursor(cursor, AUTHORITY).displayName);
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * Loads a folder through DirectoryLoader for the given root, keeps the loader's order, and
     * closes the result after reading it.
     */
    private List<String> load(RootInfo root, String folderId) {
        final DocumentInfo folder = new DocumentInfo();
        folder.authority = AUTHORITY;
        folder.documentId = folderId;
        final DirectoryResult result = new DirectoryLoader(RuntimeEnvironment.getApplication(), 0, root, folder,
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, folderId)).loadInBackground();
        final List<String> names = new ArrayList<>();
        while (result.cursor.moveToNext()) {
            names.add(DocumentInfo.fromDirectoryCursor(result.cursor).displayName);
        }
        result.close();
        return names;
    }

    @Test
    public void rootsAndListingWithSavedSortOrder() throws Exception {
        // Sizes of 10, 1 and 5 bytes, and modified times ranking b.txt oldest, c.jpg next and
        // a.zip newest, give the files different orders by name, size and date.
        final File big = write("sort/b.txt", "0123456789");
        final File small = write("sort/a.zip", "0");
        final File mid = write("sort/c.jpg", "01234");
        big.setLastModified(1000000000000L);
        small.setLastModified(1300000000000L);
        mid.setLastModified(1200000000000L);
        new File(mStorage, "sort/dir").mkdirs();
        // The dot file is absent from every expected list, so listings leave hidden files out.
        write("sort/.hidden", "x");

        final RootInfo primary = DocumentsApplication.getRootsCache().getPrimaryRoot();
        assertEquals(mStorage.getAbsolutePath(), primary.path);
        assertNotNull(DocumentsApplication.getRootsCache().getRecycleBinRoot());

        // With no saved order, the folder comes first and the files follow by name.
        assertEquals(Arrays.asList("dir", "a.zip", "b.txt", "c.jpg"), load(primary, "primary:sort"));
        // Row i holds the expected list for sort order i + 2, and the folder leads every row. For
        // example, order 4 lists b.txt (10 bytes), c.jpg (5) and a.zip (1), and order 3 lists the
        // newest file, a.zip, first.
        final String[][] expected = {
                {"dir", "c.jpg", "b.txt", "a.zip"}, {"dir", "a.zip", "c.jpg", "b.txt"}, {"dir", "b.txt", "c.jpg", "a.zip"},
                {"dir", "c.jpg", "b.txt", "a.zip"}, {"dir", "a.zip", "b.txt", "c.jpg"},
                {"dir", "b.txt", "c.jpg", "a.zip"}, {"dir", "a.zip", "c.jpg", "b.txt"},
        };
        for (int sortOrder = 2; sortOrder <= 8; sortOrder++) {
            final ContentValues values = new ContentValues();
            values.put("sortOrder", sortOrder);
            // Each insert saves the sort order for this folder of the primary root, and the next
            // load must apply it.
            mResolver.insert(RecentsProvider.buildState(AUTHORITY, primary.rootId, "primary:sort"), values);
            assertArrayEquals("sort order " + sortOrder, expected[sortOrder - 2], load(primary, "primary:sort").toArray());
        }
    }

    @Test
    public void createRenameAndDelete() throws Exception {
        final Uri folder = DocumentsContract.createDocument(mResolver, doc("primary:"), DocumentsContract.Document.MIME_TYPE_DIR, "Work");
        assertTrue(new File(mStorage, "Work").isDirectory());
        // Creating a second Work folder must give a different document rather than return the
        // first one.
        final Uri again = DocumentsContract.createDocument(mResolver, doc("primary:"), DocumentsContract.Document.MIME_TYPE_DIR, "Work");
        assertFalse(folder.equals(again));

        final Uri file = DocumentsContract.createDocument(mResolver, folder, "text/plain", "note.txt");
        final Uri renamed = DocumentsContract.renameDocument(mResolver, file, "done.txt");
        assertEquals("primary:Work/done.txt", DocumentsContract.getDocumentId(renamed));
        assertEquals(Arrays.asList("done.txt"), names("primary:Work"));

        assertTrue(DocumentsContract.deleteDocument(mResolver, folder));
        assertFalse(new File(mStorage, "Work").exists());
    }

    @Test
    public void copyAndMoveReportProgressAndStopWhenCancelled() throws Exception {
        write("from/a.txt", "a");
        write("from/sub/b.txt", "b");
        new File(mStorage, "to").mkdirs();

        // Copying a folder into another keeps its name and its whole tree; the last argument is
        // the id that CancelOperation.cancelTask refers to.
        final Uri copy = DocumentsContract.copyDocument(mResolver, doc("primary:from"), doc("primary:to"), "copy");
        assertEquals("primary:to/from", DocumentsContract.getDocumentId(copy));
        assertTrue(new File(mStorage, "to/from/sub/b.txt").exists());
        // Two events arrive for copying a folder that holds two files.
        assertEquals(2, mEvents.size());

        // The move passes null as the source parent; the file must end up in to and be gone from
        // from.
        final Uri moved = DocumentsContract.moveDocument(mResolver, doc("primary:from/a.txt"), null, doc("primary:to"), "move");
        assertEquals("primary:to/a.txt", DocumentsContract.getDocumentId(moved));
        assertFalse(new File(mStorage, "from/a.txt").exists());

        // Cancelling the id before the copy starts makes the copy return null and write nothing,
        // so to still holds only the b.txt from the first copy.
        CancelOperation.cancelTask("cancelled");
        assertNull(DocumentsContract.copyDocument(mResolver, doc("primary:from"), doc("primary:to"), "cancelled"));
        assertEquals(1, count(new File(mStorage, "to"), "b.txt"));
    }

    @Test
    public void compressAndUncompressWithAndWithoutPassword() throws Exception {
        write("zip/a.txt", "alpha");
        write("zip/b.txt", "beta");
        final List<Uri> docs = Arrays.asList(doc("primary:zip/a.txt"), doc("primary:zip/b.txt"));
        // Runs once without a password and once with one, producing plain.zip and locked.zip
        // inside zip.
        for (String password : new String[] {null, "secret"}) {
            final String name = password == null ? "plain.zip" : "locked.zip";
            final Uri zip = DocumentsContract.compressDocument(mResolver, doc("primary:zip"), docs, name, password, "zip" + name);
            final File target = new File(mStorage, "out-" + name);
            // Events from compressing are cleared so that only the uncompress events are counted:
            // two, matching the two entries.
            mEvents.clear();
            // The archive unpacks into out-<name>, and b.txt must come out with its text.
            assertTrue(DocumentsContract.uncompressDocument(mResolver, zip, target.getAbsolutePath(), password, "unzip" + name));
            assertEquals("beta", new String(java.nio.file.Files.readAllBytes(new File(target, "b.txt").toPath())));
            assertEquals(2, mEvents.size());
        }
        // A wrong password fails, leaving no partial file behind
        assertFalse(DocumentsContract.uncompressDocument(mResolver, doc("primary:zip/locked.zip"), mStorage + "/bad", "wrong", "bad"));
        // list() returns null for a missing folder, so this also requires the bad folder to exist,
        // though empty.
        assertEquals(0, new File(mStorage, "bad").list().length);
    }

    @Test
    public void bookmarkBecomesARoot() throws Exception {
        new File(mStorage, "Music/Live").mkdirs();
        final ContentValues values = new ContentValues();
        values.put("path", new File(mStorage, "Music/Live").getAbsolutePath());
        values.put("title", "Live");
        values.put("root_id", "Live");
        // Saving a row with a path, title and root_id adds a bookmark; updateRoots then rebuilds
        // the roots for this authority so the bookmark shows up.
        assertNotNull(mResolver.insert(ExplorerProvider.buildBookmark(), values));
        dev.seltadex.apps.anexplorer.misc.RootsCache.updateRoots(RuntimeEnvironment.getApplication(), AUTHORITY);
        RootInfo bookmark = null;
        // The last root marked as a bookmark folder is kept.
        for (RootInfo root : DocumentsApplication.getRootsCache().getRoots()) {
            if (root.isBookmarkFolder()) {
                bookmark = root;
            }
        }
        assertEquals("Live", bookmark.title);
        // The bookmark's document id is its path relative to storage, under the primary volume.
        assertEquals("primary:Music/Live", bookmark.documentId);
    }
}
