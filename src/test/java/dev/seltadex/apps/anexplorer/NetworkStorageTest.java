package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ThLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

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
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.network.FTPNetworkClient;
import dev.seltadex.apps.anexplorer.network.LoopbackServer;
import dev.seltadex.apps.anexplorer.network.SftpNetworkClient;
import dev.seltadex.apps.anexplorer.network.SmbNetworkClient;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * A connection saved through the connection dialog browses a loopback server's folder, downloads
 * a file with progress, and uploads, renames and deletes one; a wrong password shows the list's
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStorageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private DocumentsActivity mActivity;

    @Before
    public void setUp() {
        // NetBIOS look-ups of jcifs stay on this machine
        System.setProperty("jcifs.netbios.baddr", "127.0.0.1");
        jcifs.Config.setProperty("jcifs.netbios.baddr", "127.0.0.1");
        for (Class<?> clazz : new Class<?>[] {FTPNetworkClient.class, SftpNetworkClient.class, SmbNetworkClient.class, NetworkUtil.class}) {
            ThLog.gEncryptedTagNameMap.put(clazz, "");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /** Logging in fails: FTP and SFTP show the load error; the SMB client lists nothing. */
    @Test
    public void wrongPassword() throws Exception {
        for (String scheme : Arrays.asList("ftp", "sftp", "smb")) {
            final File home = mFolder.newFolder();
            new File(home, "pub").mkdirs();
            try (LoopbackServer server = LoopbackServer.start(scheme, home)) {
                addConnection(scheme, server, "wrong");
                assertEquals(Collections.emptyList(), names());
                final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
                if ("smb".equals(scheme)) {
                    assertEquals(mActivity.getString(R.string.n5), fragment.mEmptyView.getText().toString());
                } else {
                    assertEquals(mActivity.getString(R.string.ot), fragment.mAdapter.mFooters.get(0).mMessage);
                }
            }
        }
    }

    private void browse(String scheme) throws Exception {
        final File home = mFolder.newFolder();
        final File pub = new File(home, "pub");
        pub.mkdirs();
        final byte[] data = new byte[100000];
        new Random(1).nextBytes(data);
        Files.write(new File(pub, "a.bin").toPath(), data);
        try (LoopbackServer server = LoopbackServer.start(scheme, home)) {
            addConnection(scheme, server, LoopbackServer.PASSWORD);
            assertEquals(Collections.singletonList("pub"), names());
            mActivity.onDocumentPicked(document("pub"));
            assertEquals(Collections.singletonList("a.bin"), names());

            // Downloads into the Download folder, telling the progress
            final List<Long> progress = new ArrayList<>();
            final File[] downloaded = new File[1];
            final DocumentsActivity$11 listener = new DocumentsActivity$11(mActivity) {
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
            mActivity.mDownloadTask = mActivity.new DownloadTask(document("a.bin"), listener);
            mActivity.mDownloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            waitFor(() -> downloaded[0] != null);
            assertArrayEquals(data, Files.readAllBytes(downloaded[0].toPath()));
            assertTrue(progress.size() > 1);
            assertEquals(Long.valueOf(data.length), progress.get(progress.size() - 1));

            // Uploads, renames and deletes through the provider
            final ContentResolver resolver = mActivity.getContentResolver();
            final Uri created = DocumentsContract.createDocument(resolver, mActivity.getCurrentDirectory().derivedUri,
                    "application/octet-stream", "b.bin");
            try (OutputStream out = resolver.openOutputStream(created)) {
                out.write("uploaded".getBytes());
            }
            final File uploaded = new File(pub, "b.bin");
            waitFor(() -> uploaded.length() == 8);
            DocumentsContract.renameDocument(resolver, created, "c.bin");
            assertFalse(uploaded.exists());
            assertEquals("uploaded", new String(Files.readAllBytes(new File(pub, "c.bin").toPath())));

            // Deleting it from the list warns that it is gone for good, with no recycle bin
            assertEquals(Arrays.asList("a.bin", "c.bin"), names());
            final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
            OpsTests.row(fragment.mRecyclerView, "c.bin").findViewById(android.R.id.icon).performClick();
            fragment.mMultiChoiceHelper.choiceActionMode.getMenu().performIdentifierAction(R.id.ops_menu_delete, 0);
            shadowOf(Looper.getMainLooper()).idle();
            final AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mActivity.getString(R.string.f6, 1), ((TextView) delete.findViewById(R.id.s1)).getText().toString());
            assertEquals(mActivity.getString(R.string.f9), ((TextView) delete.findViewById(R.id.s0)).getText().toString());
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
        assertFalse(((CheckBox) dialog.findViewById(R.id.net_anonymous)).isChecked());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loopback " + scheme, mActivity.mRoot.title);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The names the folder list shows, once its loader has delivered. */
    private List<String> names() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
        fragment.reload();
        waitFor(() -> fragment.mListShown);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.mAdapter.mCursorCount; i++) {
            names.add(DocumentInfo.fromDirectoryCursor(fragment.mAdapter.getItem(i)).displayName);
        }
        return names;
    }

    private DocumentInfo document(String name) throws InterruptedException {
        final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
        return DocumentInfo.fromDirectoryCursor(fragment.mAdapter.getItem(names().indexOf(name)));
    }
}
