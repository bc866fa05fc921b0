/*
 * Implements NetworkClient over SSH/SFTP using sshj. connectClient builds a fresh SSHClient,
 * checks the host key against a known_hosts file in the app's files directory, logs in by password
 * or private key, and then opens the SFTP channel that the file operations use. connectClient must
 * therefore succeed before those operations are called. Most operations return true or throw
 * IOException. The existence checks and getInputStream catch their errors and return false or null
 * instead.
 */
package dev.seltadex.apps.anexplorer.network;

import android.text.TextUtils;

import com.welvelix.common.ThLog;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;

public class SftpNetworkClient extends NetworkClient {
    public static final ThLog gDebug = ThLog.fromClass(SftpNetworkClient.class);

    /**
     * connectClient replaces this instance, so before the first connect only isConnected and
     * disconnect see it.
     */
    public SSHClient client = new SSHClient(new CustomSshJConfig());
    // The one SFTP channel of this connection, opened once logged in
    public SFTPClient sftp;
    public final String host;
    public final int port;
    public final String username;
    public final String password;
    public final String privateKeyPath;
    public final String passphrase;

    public SftpNetworkClient(String host, int port, String username, String password, String privateKeyPath, String passphrase) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.privateKeyPath = privateKeyPath;
        this.passphrase = passphrase;
    }

    @Override
    public boolean connectClient() throws IOException {
        // A new client is built on every connect, and the previous one is not disconnected here.
        this.client = new SSHClient(new CustomSshJConfig());

        // A server's first key is kept in the app's known_hosts; a different key later is refused
        client.addHostKeyVerifier(new OpenSSHKnownHosts(new File(DocumentsApplication.getInstance().getFilesDir(), "known_hosts")) {
            @Override
            protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
                try {
                    // For a host with no entry yet, the key is written with no marker under the
                    // hostname used to connect, and then accepted.
                    write(new HostEntry(null, hostname, KeyType.fromKey(key), key));
                    return true;
                } catch (IOException e) {
                    // a key that could not be kept is not trusted
                    return false;
                }
            }
        });
        client.connect(host, port);

        // An empty or null key path selects password login. Otherwise the key file is used, and it
        // is decrypted with the passphrase only when one is given.
        if (TextUtils.isEmpty(privateKeyPath)) {
            client.authPassword(username, password);
        } else {
            if (TextUtils.isEmpty(passphrase)) {
                client.authPublickey(username, privateKeyPath);
            } else {
                KeyProvider keyProvider = client.loadKeys(privateKeyPath, passphrase);
                client.authPublickey(username, keyProvider);
            }
        }
        // This point is reached only when connect and authentication did not throw. Failures
        // therefore surface as IOException, never as a false result.
        sftp = client.newSFTPClient();

        return true;
    }

    @Override
    public boolean createDirectories(String path) throws IOException {
        sftp.mkdirs(path);
        return true;
    }

    @Override
    public void deleteDirectory(String path) throws IOException, ServiceUnavailableException {
        // Removal of a non-empty tree goes through NetworkUtil, which is handed this client.
        NetworkUtil.removeDirectory(this, path, "");
    }

    @Override
    public boolean deleteFile(String path) throws IOException {
        sftp.rm(path);
        return true;
    }

    @Override
    public void disconnect() throws IOException {
        client.disconnect();
    }

    @Override
    public InputStream getInputStream(String path, String dir) {
        try {
            // Joins directory and name without a double slash at the root. For example, dir "/"
            // and name "a.txt" give "/a.txt", while dir "/docs" gives "/docs/a.txt".
            String currentPath = ("/".equals(dir)) ? "/" + path : dir + "/" + path;
            RemoteFile remoteFile = sftp.open(currentPath);
            // The read-ahead stream keeps up to 16 read requests unconfirmed. An open failure
            // prints the trace and returns null.
            return remoteFile.new ReadAheadRemoteFileInputStream(16);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public OutputStream getOutputStream(String path) throws IOException {
        // CREAT makes the file if it is absent, and TRUNC cuts existing content to zero before
        // writing.
        RemoteFile remoteFile = sftp.open(path, EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC));
        // Writes start at offset 0, with up to 16 unconfirmed write requests.
        return remoteFile.new RemoteFileOutputStream(0L, 16);
    }

    @Override
    public String getWorkingDirectory() {
        // No current directory is tracked, so the root is always reported.
        return "/";
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public boolean isDirectoryExist(String path) {
        try {
            // stat throws for a missing path, so that case becomes false through the catch. Any
            // existing entry counts, whatever its type.
            return sftp.stat(path) != null;
        } catch (Exception e) {
            gDebug.e(e);
        }
        return false;
    }

    @Override
    public boolean isFileExist(String path) {
        try {
            return sftp.stat(path) != null;
        } catch (Exception e) {
            gDebug.e(e);
        }
        return false;
    }

    @Override
    public boolean logout() {
        // There is nothing to log out from, because the session ends in disconnect.
        return true;
    }

    @Override
    public List<DVRemoteFile> listFiles(String path) throws IOException {
        List<DVRemoteFile> fileList = new ArrayList<>();

        List<RemoteResourceInfo> ls = sftp.ls(path);

        // A null or empty listing yields an empty list, never null.
        if (!CommonUtils.isCollectionEmpty(ls)) {
            for (RemoteResourceInfo remoteFile : ls) {
                String filename = remoteFile.getName();
                boolean isDir = remoteFile.isDirectory();
                long size = remoteFile.getAttributes().getSize();
                // SFTP mtime is in seconds, so multiplying by 1000 gives milliseconds, e.g.
                // 1700000000 becomes 1700000000000.
                long lastModify = 1000L * remoteFile.getAttributes().getMtime();
                fileList.add(new DVRemoteFile(filename, isDir, lastModify, size));
            }
        }

        return fileList;
    }

    @Override
    public boolean removeEmptyDirectory(String path) throws IOException {
        sftp.rmdir(path);
        return true;
    }

    @Override
    public boolean rename(String oldName, String newName) throws IOException {
        // Both arguments are passed to the server as full paths.
        sftp.rename(oldName, newName);
        return true;
    }
}
