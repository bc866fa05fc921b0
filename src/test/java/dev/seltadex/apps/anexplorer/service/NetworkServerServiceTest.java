/*
 * Starts NetworkServerService with a root and a loopback address, runs the work it queues on its
 * handler thread, then reads the started broadcast to find the port. An FTP client logs in
 * anonymously, then lists and downloads the shared file. A stop intent must then broadcast the
 * stop, drop the server, stop the service and close the port.
 */
package dev.seltadex.apps.anexplorer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import dev.seltadex.apps.anexplorer.model.RootInfo;

/**
 * The local FTP server, started and stopped through NetworkServiceHandler, serves a folder to an
 * FTP client and tells the app both times.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkServerServiceTest {
    /**
     * Holds the shared folder and is deleted after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void servesFolderAndStops() throws Exception {
        final File folder = mFolder.newFolder();
        Files.write(new File(folder, "a.txt").toPath(), "shared".getBytes());
        final RootInfo root = new RootInfo();
        root.title = "Storage";
        root.path = folder.getPath();
        // Port 0 asks for any free port, which the test learns only from the broadcast.
        final Intent start = new Intent(RuntimeEnvironment.getApplication(), NetworkServerService.class)
                .putExtra(NetworkServerService.EXTRA_ROOT, root)
                .putExtra(NetworkServerService.EXTRA_PORT, 0)
                .putExtra(NetworkServerService.EXTRA_ADDRESS, "127.0.0.1");
        final ServiceController<NetworkServerService> controller = Robolectric.buildService(NetworkServerService.class, start).create();
        final NetworkServerService service = controller.get();
        // onStartCommand is called directly; the start work runs on the service's handler thread,
        // so its looper is idled before the checks.
        service.onStartCommand(start, 0, 1);
        shadowOf(service.mHandlerThread.getLooper()).idle();

        final List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(NetworkServerService.ACTION_FTPSERVER_STARTED, broadcasts.get(0).getAction());
        final String url = ((RootInfo) broadcasts.get(0).getParcelableExtra("root")).summary;
        // The port is the text after the last colon in the root's summary, minus its final
        // character; for example, a summary ending in ":2121/" gives 2121.
        final int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.length() - 1));

        final FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertTrue(client.login("anonymous", "anonymous"));
        // Passive mode has the client open the data connection to the server, which the listing
        // and download need.
        client.enterLocalPassiveMode();
        assertEquals("a.txt", client.listNames()[0]);
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("a.txt", content));
        assertEquals("shared", content.toString());
        client.disconnect();

        // ACTION_STOP goes through the same handler thread, so its looper is idled again before
        // the checks.
        service.onStartCommand(new Intent(NetworkServerService.ACTION_STOP), 0, 2);
        shadowOf(service.mHandlerThread.getLooper()).idle();
        assertEquals(NetworkServerService.ACTION_FTPSERVER_STOPPED, broadcasts.get(1).getAction());
        assertNull(service.getServer());
        assertTrue(shadowOf(service).isStoppedBySelf());
        final FTPClient late = new FTPClient();
        boolean refused = false;
        try {
            // A connection after stopping must fail, showing the port is closed.
            late.connect("127.0.0.1", port);
        } catch (java.io.IOException e) {
            refused = true;
        }
        assertTrue(refused);
        assertFalse(late.isConnected());
    }
}
