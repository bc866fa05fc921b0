/*
 * Deletes a remote directory tree through a NetworkClient, depth first. removeDirectory lists the
 * working directory, deletes plain files, recurses into subdirectories, then removes the directory
 * itself. A failed deletion is only logged, so the call returns normally even when parts remain.
 * IOException and ServiceUnavailableException from the client propagate to the caller.
 */
package dev.seltadex.apps.anexplorer.common;

import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.network.DVRemoteFile;
import dev.seltadex.apps.anexplorer.network.NetworkClient;
import dev.seltadex.apps.anexplorer.network.ServiceUnavailableException;

import java.io.IOException;
import java.util.List;

public class NetworkUtil {
    public static final ThLog gDebug = ThLog.fromClass(NetworkUtil.class);

    public static void removeDirectory(NetworkClient client, String targetDir, String relativePath) throws IOException, ServiceUnavailableException {
        final String workingDir;
        // An empty relativePath makes targetDir the working directory: ("/a", "b") gives "/a/b",
        // while ("/a", "") gives "/a".
        if (!relativePath.equals("")) {
            workingDir = targetDir + "/" + relativePath;
        } else {
            workingDir = targetDir;
        }
        List<DVRemoteFile> files = client.listFiles(workingDir);
        if (files != null && files.size() > 0) {
            for (DVRemoteFile file : files) {
                String fileName = file.name;
                String removePath = targetDir + "/" + relativePath + "/" + fileName;
                // Without this case, an empty relativePath would give "/a//c.txt" instead of
                // "/a/c.txt".
                if (relativePath.equals("")) {
                    removePath = targetDir + "/" + fileName;
                }
                if (file.isDirectory) {
                    // The child call gets workingDir as its base and the entry name as
                    // relativePath, so inside "/a/b" a subfolder "c" is handled as "/a/b/c".
                    removeDirectory(client, workingDir, fileName);
                } else {
                    boolean isOK = client.deleteFile(removePath);
                    if (isOK) {
                        gDebug.d("Deleted the file: " + removePath);
                    } else {
                        gDebug.e("Failed to delete file: " + removePath);
                    }
                }
            }
            // Runs after every entry has been handled; a failure is logged, not thrown.
            boolean isOK = client.removeEmptyDirectory(workingDir);
            if (isOK) {
                gDebug.d("Removed the directory: " + workingDir);
            } else {
                gDebug.e("Failed to remove the directory: " + workingDir);
            }
        } else {
            // A null or empty listing skips straight to removing the directory.
            boolean isOK = client.removeEmptyDirectory(workingDir);
            if (isOK) {
                gDebug.d("Removed the directory: " + workingDir);
            } else {
                gDebug.e("Failed to remove the directory: " + workingDir);
            }
        }
    }
}
