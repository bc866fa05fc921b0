/*
 * Carries out NetworkClient's remote-file operations over FTP through one Apache Commons Net
 * FTPClient held in a public field. connectClient has to run first: it connects, enters passive
 * mode, logs in and switches to binary transfers. Several calls (createDirectories,
 * isDirectoryExist, listFiles, getInputStream) move the server's working directory as a side
 * effect, so later relative paths resolve against wherever the last of them left it. Recursive
 * deletion is handed to NetworkUtil together with this client.
 */
package dev.seltadex.apps.anexplorer.network;

import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.common.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPNetworkClient extends NetworkClient {

    public static final ThLog gDebug = ThLog.fromClass(FTPNetworkClient.class);
    public FTPClient client;
    public String host, username, password;
    public int port;

    public FTPNetworkClient(String host, int port, String username, String password) {
        this.client = new FTPClient();
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean connectClient() throws IOException {
        // Encoding is set before connecting so it applies to the control connection from the
        // start.
        client.setAutodetectUTF8(true);
        client.setControlEncoding("UTF-8");
        client.connect(host, port);
        // Passive mode is a local setting, so it holds for every later data transfer without being
        // sent again.
        client.enterLocalPassiveMode();
        client.setKeepAlive(true);
        client.login(username, password);
        client.setFileType(FTP.BINARY_FILE_TYPE);
        // The code checked here is the reply to the last command sent, the binary type switch.
        int reply = client.getReplyCode();
        boolean isSuccess = true;
        // A non-2xx reply closes the connection and returns false, while a failure to reach the
        // host throws from connect instead.
        if (!FTPReply.isPositiveCompletion(reply)) {
            client.disconnect();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public boolean createDirectories(String path) throws IOException {

        // Walks the path one segment at a time from the current directory: "a/b" enters a,
        // creating it if needed, then does the same for b, leaving the working directory at the
        // last folder.
        String[] folders = path.split("/");
        for(String folder : folders) {
            boolean exist = client.changeWorkingDirectory(folder);
            if (!exist) {
                client.makeDirectory(folder);
                exist = client.changeWorkingDirectory(folder);
            }
            // A folder that still cannot be entered after makeDirectory stops the walk, leaving
            // earlier folders created and the working directory partway down.
            if(!exist) {
                gDebug.e("Failed to change FTP directory (forms), not doing anything");
                return false;
            }
        }
        return true;
    }

    @Override
    public void deleteDirectory(String path) throws IOException, ServiceUnavailableException {
        // Passes this client and an empty third argument to NetworkUtil, which does the removal.
        NetworkUtil.removeDirectory(this, path, "");
    }

    @Override
    public boolean deleteFile(String path) throws IOException {
        return client.deleteFile(path);
    }

    @Override
    public void disconnect() throws IOException {
        client.disconnect();
    }

    @Override
    public InputStream getInputStream(String path, String folder) {
        try {
            // path is resolved after moving into folder, and an I/O failure gives null rather than
            // an exception.
            client.changeWorkingDirectory(folder);
            // As in isFileExist, the caller must close the stream and then call
            // completePendingCommand before the next command.
            return client.retrieveFileStream(path);
        } catch (IOException e) {
            gDebug.e("Error retrieving file from FTP server: " + host, e);
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream(String path) throws IOException {
        // Null when the server refuses the upload; otherwise the stream must be closed and
        // completePendingCommand called.
        return client.storeFileStream(path);
    }

    @Override
    public String getWorkingDirectory() throws IOException {
        return client.printWorkingDirectory();
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public boolean isDirectoryExist(String name) throws IOException {
        // Tests for the directory by entering it, so on success the working directory moves there.
        return client.changeWorkingDirectory(name);
    }

    @Override
    public boolean isFileExist(String path) throws IOException {
        boolean success = true;
        InputStream is = null;
        try {
            is = client.retrieveFileStream(path);
            // A null stream or a 550 reply marks the file missing; an opened stream with any other
            // reply counts as present.
            int returnCode = client.getReplyCode();
            if (is == null || returnCode == FTPReply.FILE_UNAVAILABLE) {
                success = false;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                    // Reads the transfer's closing reply, so the next command reads its own
                    client.completePendingCommand();
                } catch (IOException e) {
                   /// do nothing
                }
            }
        }
        return success;
    }

    @Override
    public List<DVRemoteFile> listFiles(String path) throws IOException {
        // Lists the current directory after moving there; a folder it cannot enter fails, and a
        // null or empty listing gives an empty list.
        if (!client.changeWorkingDirectory(path)) {
            throw new IOException("Failed to open FTP directory " + path + ": " + client.getReplyString());
        }
        FTPFile[] files = client.listFiles();
        List<DVRemoteFile> remoteFiles = new ArrayList<DVRemoteFile>();
        if (files != null && files.length > 0) {
            for (FTPFile file : files) {
                // A listing entry with no timestamp gets 0 as its time.
                DVRemoteFile dvRemoteFile = new DVRemoteFile(
                        file.getName(), file.isDirectory(), file.getTimestamp() != null ? file.getTimestamp().getTimeInMillis() : 0, file.getSize()
                );
                remoteFiles.add(dvRemoteFile);
            }
        }
        return remoteFiles;
    }

    @Override
    public boolean logout() throws IOException {
        // Sends QUIT only; the socket stays open until disconnect is called.
        return client.logout();
    }

    @Override
    public boolean removeEmptyDirectory(String path) throws IOException {
        return client.removeDirectory(path);
    }

    @Override
    public boolean rename(String oldName, String newName) throws IOException {
        return client.rename(oldName, newName);
    }
}
