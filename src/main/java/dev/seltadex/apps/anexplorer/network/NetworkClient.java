/*
 * Defines the operations a remote file backend offers: connecting, listing, reading and writing
 * streams, and creating, renaming and deleting files and directories. FTPNetworkClient implements
 * it over FTP, and deleteDirectory and listFiles may also throw ServiceUnavailableException.
 */
package dev.seltadex.apps.anexplorer.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class NetworkClient {

    public abstract boolean connectClient() throws IOException;
    public abstract boolean createDirectories(String path) throws IOException;
    public abstract void deleteDirectory(String name) throws IOException, ServiceUnavailableException;
    public abstract boolean deleteFile(String path) throws IOException;
    public abstract void disconnect() throws IOException;
    /**
     * In FTPNetworkClient the first argument is the file and the second the folder holding it, and
     * failures return null rather than throwing.
     */
    public abstract InputStream getInputStream(String name, String path);
    public abstract OutputStream getOutputStream(String path) throws IOException;
    public abstract String getWorkingDirectory() throws IOException;
    public abstract boolean isConnected();
    public abstract boolean isDirectoryExist(String name) throws IOException;
    public abstract boolean isFileExist(String path) throws IOException;
    public abstract List<DVRemoteFile> listFiles(String path) throws IOException, ServiceUnavailableException;
    public abstract boolean logout() throws IOException;
    public abstract boolean removeEmptyDirectory(String name) throws IOException;
    public abstract boolean rename(String oldName, String newName) throws IOException;
}
