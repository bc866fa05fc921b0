/*
 * Implements NetworkClient over SMB using jcifs. The constructor builds a root SmbFile URL from
 * the host and credentials. Each path operation maps an app path onto that root with getFullPath
 * and creates a new SmbFile, so no session is opened or closed here. connectClient and isConnected
 * only check that the root URL could be built. When the root is listed, names ending in "$/" are
 * hidden, and "Failed to connect" errors become ServiceUnavailableException.
 */
package dev.seltadex.apps.anexplorer.network;

import com.welvelix.common.ThLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;
import jcifs.smb.SmbFileInputStream;

public class SmbNetworkClient extends NetworkClient {
    public static final ThLog gDebug = ThLog.fromClass(SmbNetworkClient.class);

    public final String mHost;
    public final String mUserName;
    public final String mPassword;
    public final boolean mAnonymous;
    /**
     * This is null when the URL could not be built, and connectClient tries to build it again.
     */
    public SmbFile mRootSmbFile;

    public SmbNetworkClient(String host, String userName, String password, boolean anonymous) {
        mHost = host;
        mUserName = userName;
        mPassword = password;
        mAnonymous = anonymous;
        // Built eagerly, and a failure leaves null instead of throwing.
        mRootSmbFile = createRootSmbFile();
    }

    @Override
    public boolean connectClient() throws IOException {
        if (mRootSmbFile == null) {
            mRootSmbFile = createRootSmbFile();
        }
        return mRootSmbFile != null;
    }

    @Override
    public boolean createDirectories(String path) throws IOException {
        new SmbFile(getFullPath(path)).mkdirs();
        return true;
    }

    public final SmbFile createRootSmbFile() {
        SmbFile smbFile = null;

        try {
            // Anonymous access adds no user info. Otherwise user and password are URL-encoded so
            // that '@' or ':' in them can't break the URL, e.g. "a@b" and "p:w" give
            // "a%40b:p%3Aw@".
            String authString = mAnonymous ? ""
                    : (URLEncoder.encode(mUserName, "UTF-8") + ":" + URLEncoder.encode(mPassword, "UTF-8") + "@");
            String url = "smb://" + authString + mHost + "/";

            smbFile = new jcifs.smb.SmbFile(url);
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            // On failure the trace is printed and null is returned.
            e.printStackTrace();
        }

        return smbFile;
    }

    @Override
    public void deleteDirectory(String path) throws IOException {
        // Shares deleteFile, because jcifs delete also removes a directory's contents.
        deleteFile(path);
    }

    @Override
    public boolean deleteFile(String path) throws IOException {
        SmbFile smbFile = new SmbFile(getFullPath(path));
        smbFile.delete();
        return true;
    }

    @Override
    public void disconnect() throws IOException {

    }

    public final String getFullPath(String path) {
        String url = mRootSmbFile.getPath();

        if (!path.equals("/")) {
            if (path.startsWith("/")) {
                url += path.substring(1);
            } else {
                url = "";
            }
        }

        if (!url.endsWith("/")) {
            url += '/';
        }

        return url;
    }

    @Override
    public InputStream getInputStream(String name, String path) {
        InputStream in = null;
        // Joins directory and name before mapping, e.g. "/share/docs" and "a.txt" give
        // "/share/docs/a.txt". An open failure is logged and null is returned.
        String fileToDownloadPath = path + "/" + name;
        try {
            SmbFile smbFile = new SmbFile(getFullPath(fileToDownloadPath));
            in = new SmbFileInputStream(smbFile);
        } catch (IOException e) {
            gDebug.e("Failed to get inputStream: " + fileToDownloadPath, e);
        }

        return in;
    }

    @Override
    public OutputStream getOutputStream(String path) throws IOException {
        SmbFile smbFile = new SmbFile(getFullPath(path));
        return smbFile.getOutputStream();
    }

    @Override
    public String getWorkingDirectory() throws IOException {
        return "/";
    }

    @Override
    public boolean isConnected() {
        // True once the root URL exists, with no network check.
        return mRootSmbFile != null;
    }

    @Override
    public boolean isDirectoryExist(String path) throws IOException {
        // exists() counts any entry, whatever its type, and isFileExist behaves the same.
        return new SmbFile(getFullPath(path)).exists();
    }

    @Override
    public boolean isFileExist(String path) throws IOException {
        return new SmbFile(getFullPath(path)).exists();
    }

    @Override
    public boolean logout() throws IOException {
        return true;
    }

    @Override
    public List<DVRemoteFile> listFiles(String path) throws IOException, ServiceUnavailableException {
        // At the root the entries are shares, whose names end with "/", so administrative shares
        // such as "C$/" can be filtered out by suffix.
        boolean isGettingRootPath = "/".equals(path);
        List<DVRemoteFile> fileList = new ArrayList<>();

        SmbFile smbFile = new SmbFile(getFullPath(path));

        SmbFile[] files;
        try {
            if (isGettingRootPath) {
                // jcifs' public listFiles(SmbFileFilter) lists "*" with these same attributes
                files = smbFile.listFiles(new SmbFileFilter() {
                    @Override
                    public boolean accept(SmbFile file) {
                        // filter the smb hidden file.
                        return !file.getName().endsWith("$/");
                    }
                });
            } else {
                files = smbFile.listFiles();
            }
            // A null result is skipped, leaving an empty list.
            if (files != null) {
                for (SmbFile file : files) {
                    String name = file.getName();
                    boolean isDir = file.isDirectory();
                    long lastModify = file.getLastModified();
                    long size = file.getContentLength();
                    fileList.add(new DVRemoteFile(name, isDir, lastModify, size));
                }
            }
        } catch (SmbException e) {
            // Only a message containing "Failed to connect" is turned into
            // ServiceUnavailableException. A null message, or any other one, rethrows the original
            // exception unchanged.
            String msg = e.getMessage();
            if (msg != null && msg.contains("Failed to connect")) {
                throw new ServiceUnavailableException(e);
            }
            throw e;
        }

        return fileList;
    }

    @Override
    public boolean removeEmptyDirectory(String path) throws IOException {
        // This goes through the recursive delete, so a non-empty directory is removed as well.
        deleteFile(path);
        return true;
    }

    @Override
    public boolean rename(String oldFullPath, String newFullPath) throws IOException {
        // Both full paths are mapped through the root. renameTo throws on failure, so a returned
        // true means the rename took place.
        SmbFile smbFile = new SmbFile(getFullPath(oldFullPath));
        String newName = getFullPath(newFullPath);
        SmbFile updatedFile = new SmbFile(newName);
        smbFile.renameTo(updatedFile);

        return true;
    }
}
