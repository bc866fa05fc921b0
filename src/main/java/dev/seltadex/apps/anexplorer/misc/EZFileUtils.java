package dev.seltadex.apps.anexplorer.misc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.welvelix.common.ThLog;
import com.welvelix.common.util.FileUtils;

import dev.seltadex.apps.anexplorer.common.CallBack;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names, the recycle bin and stream copies. The recycle bin is a hidden folder of the
 * primary storage; a deleted file is kept there in a folder of its deletion, at its path below
 * the primary storage: "bin/1577354536792/DCIM/a.jpg" was deleted from "primary/DCIM/a.jpg".
 */
public class EZFileUtils {
    public static final ThLog gDebug = ThLog.createCommonLogger("EZFileUtils");

    public static final String RECYCLE_BIN_FOLDER_NAME = ".RecycleBin";

    /**
     * The recycle bin folder; the external storage provider shows it as the recycle bin root.
     */
    public static File getRecycleBinFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), RECYCLE_BIN_FOLDER_NAME);
    }

    /**
     * Copies the document's file or folder into the recycle bin, into the folder named
     * folderName, before the caller deletes the document. Files outside the primary storage are
     * not kept.
     */
    public static void moveFileToRecycleBin(Context context, DocumentInfo doc, String folderName) {
        final String relativePath = getRelativePath(Environment.getExternalStorageDirectory(), doc.path);
        if (relativePath == null) {
            gDebug.w("Not kept in the recycle bin, not on the primary storage: " + doc.path);
            return;
        }
        final File target = new File(new File(getRecycleBinFolder(context), folderName), relativePath);
        try {
            FileUtils.copyFolder(new File(doc.path), target, true, false);
        } catch (IOException e) {
            gDebug.e("Failed to keep " + doc.path + " in the recycle bin", e);
        }
    }

    /**
     * The path a file of the recycle bin was deleted from; any other file, and the folders of the
     * deletions themselves, give their own path.
     */
    public static String getOriginalPath(Context context, File file) {
        final String pathInBin = getRelativePath(getRecycleBinFolder(context), file.getAbsolutePath());
        final int split = pathInBin != null ? pathInBin.indexOf(File.separatorChar) : -1;
        if (split < 0) {
            return file.getAbsolutePath();
        }
        return new File(Environment.getExternalStorageDirectory(), pathInBin.substring(split + 1)).getAbsolutePath();
    }

    /**
     * The file itself when its path is free, else the first free name beside it: "a.jpg" becomes
     * "a (1).jpg", then "a (2).jpg"; a folder "a.b" becomes "a.b (1)".
     */
    public static File getNewNameIfExists(File file) {
        if (!file.exists()) {
            return file;
        }
        final String name = file.getName();
        final String base = file.isDirectory() ? name : removeExtension(name);
        final String extension = name.substring(base.length());
        for (int i = 1; ; i++) {
            final File candidate = new File(file.getParentFile(), base + " (" + i + ")" + extension);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    /**
     * The name without its last extension: "a.tar.gz" gives "a.tar"; a name without a dot, or
     * with only a leading one such as ".nomedia", stays whole.
     */
    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        final int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A file name without its folders and its extension: "a/b/photo.jpg" gives "photo".
     */
    public static String getNameFromFilename(String filename) {
        return removeExtension(new File(filename).getName());
    }

    /**
     * The file name of the uri's content: the name its provider shows, else the last segment of
     * its path, else the current time; the extension of the type is added to a name without one.
     */
    public static String getNameByUri(Context context, String mimeType, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            gDebug.w("No display name for " + uri, e);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null && name.equals(removeExtension(name))) {
            name = name + "." + extension;
        }
        return name;
    }

    /**
     * Writes the stream into a new file of the folder, named displayName with the extension of
     * the type and made free as getNewNameIfExists does. The stream is closed; a failed or
     * cancelled copy leaves no file and returns false.
     */
    public static boolean copy(Context context, InputStream in, String mimeType, String displayName,
                               DocumentFile targetDirectory, CallBack callBack) {
        final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        final String suffix = extension != null ? "." + extension : "";
        String name = displayName;
        for (int i = 1; targetDirectory.findFile(name + suffix) != null; i++) {
            name = displayName + " (" + i + ")";
        }
        final DocumentFile file = targetDirectory.createFile(mimeType, name);
        boolean copied = false;
        try (InputStream input = in;
             OutputStream out = file != null ? context.getContentResolver().openOutputStream(file.getUri()) : null) {
            if (out == null) {
                return false;
            }
            final byte[] buffer = new byte[8192];
            while (!callBack.isCancelled()) {
                final int count = input.read(buffer);
                if (count == -1) {
                    copied = true;
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            gDebug.e("Failed to copy " + displayName + " into " + targetDirectory.getUri(), e);
        } finally {
            if (!copied && file != null) {
                file.delete();
            }
        }
        return copied;
    }

    /**
     * The path below the folder, or null for a path outside it.
     */
    private static String getRelativePath(File folder, String path) {
        final String folderPath = folder.getAbsolutePath() + File.separator;
        return path != null && path.startsWith(folderPath) ? path.substring(folderPath.length()) : null;
    }
}
