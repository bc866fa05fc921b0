/*
 * Shares files into SaveToEZActivity and drives its ChooseDirectoryDialogFragment to pick a folder
 * under external storage, then checks the toast and the files written. setUp creates the target
 * folder In, writes two text files into another app's folder beside storage, and registers
 * SharingProvider so content URIs under test.sharing resolve to them. share carries a test through
 * picking In, optionally making a subfolder, confirming and waiting for the activity to finish.
 * The scroll test and the empty-share test drive the activity directly.
 */
package dev.seltadex.apps.anexplorer;

import static dev.seltadex.apps.anexplorer.OpsTests.clickRow;
import static dev.seltadex.apps.anexplorer.OpsTests.waitFor;
import static dev.seltadex.apps.anexplorer.OpsTests.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dev.seltadex.apps.anexplorer.ui.ChooseDirectoryDialogFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class SaveToEZActivityTest {
    /**
     * Static so that the provider, which Robolectric builds, can read the folder setUp chooses.
     */
    private static File gShared;
    private File mStorage;

    /** Another app's files: a name, a type and a stream, but no path. */
    public static class SharingProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection falls back to the display name alone; every column other than the
            // display name is null, and the display name is the URI's last segment.
            final String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME};
            final Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i]) ? uri.getLastPathSegment() : null;
            }
            final MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A name that is not under gShared makes open throw FileNotFoundException, which the
            // unreadable-share test relies on.
            return ParcelFileDescriptor.open(new File(gShared, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        mStorage = OpsTests.setUpStorage();
        new File(mStorage, "In").mkdirs();
        // other-app sits beside the storage directory, not inside it, so the shared files are
        // reached through the provider.
        gShared = new File(mStorage.getParentFile(), "other-app");
        write(new File(gShared, "one.txt"), "one");
        write(new File(gShared, "two.txt"), "two");
        // Registers the provider under test.sharing, the authority of the content URIs used below.
        Robolectric.setupContentProvider(SharingProvider.class, "test.sharing");
        // Maps txt to text/plain, so a .txt name resolves to that type through MimeTypeMap.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    /** Shares the intent, chooses the folder In, or a new folder made there, and gives the outcome. */
    private String share(Intent intent, String newFolder) throws InterruptedException {
        final SaveToEZActivity activity = Robolectric.buildActivity(SaveToEZActivity.class, intent).setup().get();
        final ChooseDirectoryDialogFragment chooser = (ChooseDirectoryDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChooseDirectoryDialogFragment");
        clickRow(chooser.mRecyclerView, "In");
        // The wait needs both the chooser clickable again and its current folder set to In, so the
        // listing of In has finished.
        waitFor(() -> chooser.mIsClickable && "In".equals(chooser.mCurrentDocumentInfo.displayName));
        if (newFolder != null) {
            // mCrateFolderImageView opens CommonCreateDirectoryFragment; the new folder is made
            // inside In, and the chooser is expected to move into it.
            chooser.mCrateFolderImageView.performClick();
            OpsTests.idle();
            final AlertDialog create = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("CommonCreateDirectoryFragment")).getDialog();
            ((EditText) create.findViewById(android.R.id.text1)).setText(newFolder);
            create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> chooser.mIsClickable && newFolder.equals(chooser.mCurrentDocumentInfo.displayName));
        }
        chooser.mOkTextView.performClick();
        // The toast read once the activity is finishing is the outcome of the save.
        waitFor(activity::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    private String saved() {
        return RuntimeEnvironment.getApplication().getString(R.string.qn);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mStorage, "In/" + name).toPath()));
    }

    @Test
    public void savesSharedStreamsAndFiles() throws Exception {
        // Two streams in one SEND_MULTIPLE intent must both land in In under their display names.
        assertEquals(saved(), share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.parse("content://test.sharing/one.txt"), Uri.parse("content://test.sharing/two.txt")))), null));
        assertEquals("one", read("one.txt"));
        assertEquals("two", read("two.txt"));

        final File file = write(new File(mStorage, "Docs/three.txt"), "three");
        // A file URI from storage is saved into a new folder Sub made in In, so it lands at
        // In/Sub/three.txt.
        assertEquals(saved(), share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)), "Sub"));
        assertEquals("three", read("Sub/three.txt"));
    }

    @Test
    public void savesIntoTheFolderTappedThoughTheListScrollsWhileItLoads() throws Exception {
        // Eighty folders, Z10 to Z89, make the list tall enough that a 3000 pixel scroll moves
        // In's row away.
        for (int i = 10; i < 90; i++) {
            new File(mStorage, "Z" + i).mkdirs();
        }
        final SaveToEZActivity activity = Robolectric.buildActivity(SaveToEZActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.sharing/one.txt"))).setup().get();
        final ChooseDirectoryDialogFragment chooser = (ChooseDirectoryDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChooseDirectoryDialogFragment");
        waitFor(() -> OpsTests.row(chooser.mRecyclerView, "In") != null);
        OpsTests.row(chooser.mRecyclerView, "In").performClick();
        // The row tapped scrolls away and its place is taken by a later folder before In's listing comes
        chooser.mRecyclerView.scrollBy(0, 3000);
        // The chooser must still enter In, the folder tapped, and not whatever row sits in that
        // place after the scroll.
        waitFor(() -> chooser.mIsClickable);
        assertEquals("In", chooser.mCurrentDocumentInfo.displayName);
        chooser.mOkTextView.performClick();
        waitFor(activity::isFinishing);
        assertEquals(saved(), ShadowToast.getTextOfLatestToast());
        assertEquals("one", read("one.txt"));
    }

    @Test
    public void tellsOfAShareThatCannotBeRead() throws Exception {
        // gone.txt is not in gShared, so the provider cannot open it; the toast must be
        // R.string.qp, and In stays empty.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.qp),
                share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.sharing/gone.txt")), null));
        assertEquals(0, new File(mStorage, "In").list().length);
    }

    @Test
    public void refusesAnEmptyShare() {
        // With no stream extra, the activity finishes during setup and never shows the chooser.
        final SaveToEZActivity activity = Robolectric.buildActivity(SaveToEZActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ChooseDirectoryDialogFragment"));
    }
}
