/*
 * Each test starts a DocumentsActivity. For the browsing tests, a fresh temporary folder is served
 * over FTP, SFTP or SMB by a LoopbackServer that try-with-resources closes at the end.
 * addConnection saves a connection through CreateConnectionFragment and leaves the activity on its
 * root. names then reloads the DirectoryFragment and waits for its list, and document turns a
 * listed name into the DocumentInfo that picking, downloading and the provider calls need. The FTP
 * tests instead drive FTPNetworkClient directly, and the scan test reaches the dialog's private
 * listener by reflection.
 */
package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ThLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import dev.seltadex.apps.anexplorer.common.NetworkUtil;
import dev.seltadex.apps.anexplorer.fragment.CreateConnectionFragment;
import dev.seltadex.apps.anexplorer.fragment.DirectoryFragment;
import dev.seltadex.apps.anexplorer.fragment.ScanLocalNetworkDialogFragment;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.network.DVRemoteFile;
import dev.seltadex.apps.anexplorer.network.FTPNetworkClient;
import dev.seltadex.apps.anexplorer.network.LoopbackServer;
import dev.seltadex.apps.anexplorer.network.SftpNetworkClient;
import dev.seltadex.apps.anexplorer.network.SmbNetworkClient;
import dev.seltadex.apps.anexplorer.provider.NetworkStorageProvider;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * A connection saved through the connection dialog browses a loopback server's folder, downloads
 * a file with progress, and uploads, renames and deletes one; a wrong password shows the list's
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStorageTest {
    /**
     * Each test's server folders are made here, and JUnit removes them afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private DocumentsActivity mActivity;

    @Before
    public void setUp() {
        // NetBIOS look-ups of jcifs stay on this machine
        System.setProperty("jcifs.netbios.baddr", "127.0.0.1");
        // jcifs keeps its own configuration as well, so the same address is set there too.
        jcifs.Config.setProperty("jcifs.netbios.baddr", "127.0.0.1");
        // Each client class the tests run gets an entry in ThLog's tag map, as OpsTests does for
        // the file-operation classes.
        for (Class<?> clazz : new Class<?>[] {FTPNetworkClient.class, SftpNetworkClient.class, SmbNetworkClient.class, NetworkUtil.class}) {
            ThLog.gEncryptedTagNameMap.put(clazz, "");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The roots cache is refreshed after storage is mounted and before the activity is built,
        // so the activity starts with current roots.
        DocumentsApplication.getRootsCache().updateAsync();
        mActivity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
    }

    @Test
    public void ftp() throws Exception {
        browse("ftp");
    }

    @Test
    public void sftp() throws Exception {
        browse("sftp");
    }

    @Test
    public void smb() throws Exception {
        browse("smb");
    }

    /** Logging in fails: the list shows the load error, not an empty folder. */
    @Test
    public void wrongPassword() throws Exception {
        // One pass per scheme, each with its own home folder and server; the activity is reused,
        // and each addConnection leaves it on that pass's new root.
        for (String scheme : Arrays.asList("ftp", "sftp", "smb")) {
            final File home = mFolder.newFolder();
            new File(home, "pub").mkdirs();
            try (LoopbackServer server = LoopbackServer.start(scheme, home)) {
                addConnection(scheme, server, "wrong");
                // names() waits for the load to finish; the failed login leaves no rows, and the
                // first footer must carry R.string.ot.
                assertEquals(Collections.emptyList(), names());
                final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
                assertEquals(mActivity.getString(R.string.ot), fragment.mAdapter.mFooters.get(0).mMessage);
            }
        }
    }

    /** An SFTP server that shows another key than at the first connection is refused: its folder fails to load. */
    @Test
    public void sftpChangedHostKey() throws Exception {
        final File home = mFolder.newFolder();
        new File(home, "pub").mkdirs();
        // The port is kept so that the second server can listen at the same address after the
        // first one is closed.
        final int port;
        try (LoopbackServer server = LoopbackServer.start("sftp", home)) {
            port = server.port;
            addConnection("sftp", server, LoopbackServer.PASSWORD);
            // This first listing succeeds, so the client has already connected to this server once
            // before the key changes.
            assertEquals(Collections.singletonList("pub"), names());
        }
        // The same address, served with a new key
        try (LoopbackServer server = LoopbackServer.startSftp(home, port)) {
            assertEquals(Collections.emptyList(), names());
            final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
            assertEquals(mActivity.getString(R.string.ot), fragment.mAdapter.mFooters.get(0).mMessage);
        }
    }

    /** An SFTP folder of more files than a connection may open channels (10, as OpenSSH) is deleted whole. */
    @Test
    public void sftpDeleteFolder() throws Exception {
        final File home = mFolder.newFolder();
        final File folder = new File(home, "pub/many");
        folder.mkdirs();
        // Twelve one-byte files, two more than the channel limit the test names, so the delete has
        // to get past that limit.
        for (int i = 0; i < 12; i++) {
            Files.write(new File(folder, i + ".txt").toPath(), new byte[] {1});
        }
        try (LoopbackServer server = LoopbackServer.start("sftp", home)) {
            addConnection("sftp", server, LoopbackServer.PASSWORD);
            // The document id is the root id, a colon, then the path on the server; the delete
            // goes through the provider rather than the list.
            final Uri uri = DocumentsContract.buildDocumentUri(NetworkStorageProvider.AUTHORITY, mActivity.mRoot.rootId + ":/pub/many");
            assertTrue(DocumentsContract.deleteDocument(mActivity.getContentResolver(), uri));
            assertFalse(folder.exists());
        }
    }

    /** The FTP client finds a file, then lists its folder: each command reads its own reply. */
    @Test
    public void ftpFileExistThenList() throws Exception {
        final File home = mFolder.newFolder();
        final File pub = new File(home, "pub");
        pub.mkdirs();
        Files.write(new File(pub, "a.bin").toPath(), new byte[100000]);
        try (LoopbackServer server = LoopbackServer.start("ftp", home)) {
            // Built straight against the server's port, user and password, with no saved
            // connection or provider involved.
            final FTPNetworkClient client = new FTPNetworkClient("127.0.0.1", server.port, server.user, LoopbackServer.PASSWORD);
            assertTrue(client.connectClient());
            assertTrue(client.isFileExist("/pub/a.bin"));
            assertEquals(Collections.singletonList("a.bin"), names(client.listFiles("/pub")));
            client.disconnect();
        }
    }

    /** An FTP listing whose dates the client cannot read lists its files all the same, undated. */
    @Test
    public void ftpListUnreadableDate() throws Exception {
        final File home = mFolder.newFolder();
        final File pub = new File(home, "pub");
        pub.mkdirs();
        final File file = new File(pub, "a.txt");
        Files.write(file.toPath(), "a".getBytes());
        final Calendar may = Calendar.getInstance();
        may.set(2020, Calendar.MAY, 11);
        // The file is backdated to a day in May, so that month's name appears in the server's
        // listing.
        file.setLastModified(may.getTimeInMillis());
        try (LoopbackServer server = LoopbackServer.start("ftp", home)) {
            final FTPNetworkClient client = new FTPNetworkClient("127.0.0.1", server.port, server.user, LoopbackServer.PASSWORD);
            assertTrue(client.connectClient());
            // The client reads month names as German ones, which "May" is not
            final FTPClientConfig config = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
            config.setServerLanguageCode("de");
            // client.client is the underlying Apache Commons Net FTP client; configuring it after
            // connecting changes how later listings are parsed.
            client.client.configure(config);
            final List<DVRemoteFile> files = client.listFiles("/pub");
            assertEquals(Collections.singletonList("a.txt"), names(files));
            // An unreadable date leaves lastModified at 0, while the entry itself is still listed.
            assertEquals(0, files.get(0).lastModified);
            client.disconnect();
        }
    }

    /** Listing an FTP folder that is not there fails, as over SFTP and SMB, and lists no other folder. */
    @Test
    public void ftpListMissingFolder() throws Exception {
        final File home = mFolder.newFolder();
        new File(home, "pub").mkdirs();
        try (LoopbackServer server = LoopbackServer.start("ftp", home)) {
            final FTPNetworkClient client = new FTPNetworkClient("127.0.0.1", server.port, server.user, LoopbackServer.PASSWORD);
            assertTrue(client.connectClient());
            // fail() throws an AssertionError, which the IOException catch does not take, so the
            // test fails if the listing returns normally.
            try {
                client.listFiles("/pub/gone");
                fail();
            } catch (IOException expected) {
                // the folder is gone
            }
            client.disconnect();
        }
    }

    /** A tap on a found server just after another one arrived, before the list is laid out again, is ignored. */
    @Test
    public void scanTapWhileListRefreshes() throws Exception {
        // The dialog is shown through the activity's fragment manager, then idled so its view and
        // list exist.
        final ScanLocalNetworkDialogFragment dialog = new ScanLocalNetworkDialogFragment();
        dialog.show(mActivity.getSupportFragmentManager(), "scan_local_network");
        shadowOf(Looper.getMainLooper()).idle();
        // Servers arrive as the scan finds them
        final Field field = ScanLocalNetworkDialogFragment.class.getDeclaredField("mScanLocalNetWorkListener");
        // The listener field is private, so it is read by reflection; calling it feeds found
        // servers to the dialog as its scan would.
        field.setAccessible(true);
        final ScanLocalNetworkDialogFragment.ScanLocalNetWorkListener listener =
                (ScanLocalNetworkDialogFragment.ScanLocalNetWorkListener) field.get(dialog);
        listener.onFoundLocalNetWork(new ScanLocalNetworkDialogFragment.LocalNetworkScanner.LocalNetWork("NAS", "127.0.0.1"));
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = dialog.getView().findViewById(R.id.n9);
        // The row is taken while the list holds one server.
        final View row = list.getChildAt(0);
        // The second server arrives and the captured row is clicked before any idle, so the list
        // has not yet been laid out with the update.
        listener.onFoundLocalNetWork(new ScanLocalNetworkDialogFragment.LocalNetworkScanner.LocalNetWork("NAS2", "127.0.0.1"));
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out, the tap opens the connection dialog
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("create_connection"));
    }

    /**
     * Runs the whole path for one scheme: list the root and pub, download a.bin, then upload,
     * rename and delete a file.
     */
    private void browse(String scheme) throws Exception {
        final File home = mFolder.newFolder();
        final File pub = new File(home, "pub");
        pub.mkdirs();
        // 100000 bytes from a Random seeded with 1, so the data is the same on every run and large
        // enough to be reported in more than one step.
        final byte[] data = new byte[100000];
        new Random(1).nextBytes(data);
        Files.write(new File(pub, "a.bin").toPath(), data);
        try (LoopbackServer server = LoopbackServer.start(scheme, home)) {
            addConnection(scheme, server, LoopbackServer.PASSWORD);
            assertEquals(Collections.singletonList("pub"), names());
            // Opening pub through the activity makes it the current directory that createDocument
            // uses below.
            mActivity.onDocumentPicked(document("pub"));
            assertEquals(Collections.singletonList("a.bin"), names());

            // Downloads into the Download folder, telling the progress
            final List<Long> progress = new ArrayList<>();
            final File[] downloaded = new File[1];
            // Each report must give the full size as its total; the counts are collected so the
            // test can check how they end.
            final DocumentsActivity.DownloadListener listener = new DocumentsActivity.DownloadListener(mActivity) {
                @Override
                public void onDownloadProgress(DocumentsActivity.DownloadTask.ProgressResult result) {
                    assertEquals(data.length, result.total);
                    progress.add(result.count);
                }

                @Override
                public void onDownloadDone(File file) {
                    downloaded[0] = file;
                }
            };
            // The task is kept on the activity and runs on the thread pool, so the main looper
            // stays free for waitFor to spin.
            mActivity.mDownloadTask = mActivity.new DownloadTask(document("a.bin"), listener);
            mActivity.mDownloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            waitFor(() -> downloaded[0] != null);
            assertArrayEquals(data, Files.readAllBytes(downloaded[0].toPath()));
            // More than one report must arrive, and the last count must equal the full 100000
            // bytes.
            assertTrue(progress.size() > 1);
            assertEquals(Long.valueOf(data.length), progress.get(progress.size() - 1));

            // Uploads, renames and deletes through the provider
            final ContentResolver resolver = mActivity.getContentResolver();
            final Uri created = DocumentsContract.createDocument(resolver, mActivity.getCurrentDirectory().derivedUri,
                    "application/octet-stream", "b.bin");
            // Closing the stream ends the write; the file may reach the server after that, so its
            // length is awaited.
            try (OutputStream out = resolver.openOutputStream(created)) {
                out.write("uploaded".getBytes());
            }
            final File uploaded = new File(pub, "b.bin");
            // "uploaded" is 8 bytes, the length the file reaches once the upload is complete.
            waitFor(() -> uploaded.length() == 8);
            // Renaming uses the URI returned by createDocument; afterwards b.bin must be gone and
            // c.bin must hold the uploaded text.
            DocumentsContract.renameDocument(resolver, created, "c.bin");
            assertFalse(uploaded.exists());
            assertEquals("uploaded", new String(Files.readAllBytes(new File(pub, "c.bin").toPath())));

            // Deleting it from the list warns that it is gone for good, with no recycle bin
            assertEquals(Arrays.asList("a.bin", "c.bin"), names());
            final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
            // A click on the row's icon starts multi-choice selection with c.bin chosen, so the
            // action mode menu exists for the delete below.
            OpsTests.row(fragment.mRecyclerView, "c.bin").findViewById(android.R.id.icon).performClick();
            fragment.mMultiChoiceHelper.choiceActionMode.getMenu().performIdentifierAction(R.id.ops_menu_delete, 0);
            shadowOf(Looper.getMainLooper()).idle();
            final AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's first text must be R.string.f6 formatted with a count of 1, and its
            // second must be R.string.f9.
            assertEquals(mActivity.getString(R.string.f6, 1), ((TextView) delete.findViewById(R.id.s1)).getText().toString());
            assertEquals(mActivity.getString(R.string.f9), ((TextView) delete.findViewById(R.id.s0)).getText().toString());
            // Deletion runs after the click, so the file's disappearance is awaited before the
            // list is reloaded.
            delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !new File(pub, "c.bin").exists());
            assertEquals(Collections.singletonList("a.bin"), names());
        }
    }

    /** Saves the server through the connection dialog, filled as a scan fills it, which opens it. */
    private void addConnection(String scheme, LoopbackServer server, String password) {
        final Bundle args = new Bundle();
        args.putString("scheme", scheme);
        args.putString("network_name", "Loopback " + scheme);
        args.putString("host", "127.0.0.1");
        final CreateConnectionFragment fragment = new CreateConnectionFragment();
        fragment.setArguments(args);
        fragment.show(mActivity.getSupportFragmentManager(), "create_connection");
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog dialog = fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.net_port)).setText(String.valueOf(server.port));
        ((EditText) dialog.findViewById(R.id.net_username)).setText(server.user);
        ((EditText) dialog.findViewById(R.id.net_password)).setText(password);
        // Anonymous must be off, so the typed user and password are the ones used.
        assertFalse(((CheckBox) dialog.findViewById(R.id.net_anonymous)).isChecked());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving opens the connection: the activity's root takes the network name given above.
        assertEquals("Loopback " + scheme, mActivity.mRoot.title);
    }

    /**
     * Spins the main looper and sleeps 10 ms up to 1000 times, about 10 s, then asserts the
     * condition, so a time-out fails as a plain assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The names the folder list shows, once its loader has delivered. */
    private List<String> names() throws InterruptedException {
        // Idling first lets pending work, such as a navigation, settle before reload starts a new
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
        fragment.reload();
        // mListShown is awaited so the adapter holds the new cursor; only the first mCursorCount
        // items, the cursor's rows, are read.
        waitFor(() -> fragment.mListShown);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.mAdapter.mCursorCount; i++) {
            names.add(DocumentInfo.fromDirectoryCursor(fragment.mAdapter.getItem(i)).displayName);
        }
        return names;
    }

    private static List<String> names(List<DVRemoteFile> files) {
        final List<String> names = new ArrayList<>();
        for (DVRemoteFile file : files) {
            names.add(file.name);
        }
        return names;
    }

    private DocumentInfo document(String name) throws InterruptedException {
        final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
        // names() reloads and waits first, so the index matches the adapter's current rows; the
        // name must be listed, or the index is -1.
        return DocumentInfo.fromDirectoryCursor(fragment.mAdapter.getItem(names().indexOf(name)));
    }
}
