/*
 * Serves the files on the device's storage volumes as documents, mapping each document id to a
 * File through the volume roots that FEUtil.getStorageRoots reports. queryRoots lists one root per
 * volume, then download, app backup and recycle bin folder roots when a primary volume exists,
 * then one root per bookmarked folder that still exists. Each file operation resolves its ids with
 * getFileForDocId, does the work with java.io.File or zip4j, and notifies each folder whose
 * listing changed, which queryChildDocuments registers for observing. Compress and uncompress
 * check the task id between entries and stop once it is cancelled.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.welvelix.common.util.FileUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.event.FileUncompressEvent;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Document;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Root;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The files of this device's storage volumes, with the home, download, app backup and recycle bin
 * folders and the bookmarks as roots of their own. A document id is the id of the volume root, a
 * colon and the path below it, such as "primary:DCIM/a.jpg"; "AppBackup" is the app backup folder.
 */
public class ExternalStorageProvider extends StorageProvider {
    /**
     * Same text as the model RootInfo.EXTERNAL_STORAGE_AUTHORITY, so roots from here are
     * classified by that class.
     */
    public static final String AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.externalstorage.documents";
    /**
     * The one document id without a colon; getFileForDocId maps it to the AppBackup folder on the
     * primary volume and creates it on demand.
     */
    public static final String DOC_ID_APP_BACKUP = "AppBackup";

    /**
     * Flags of a writable entry; a read-only entry gets only copy, and a writable folder adds
     * create.
     */
    private static final int FLAGS_FILE = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
            | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_COPY | Document.FLAG_SUPPORTS_MOVE
            | Document.FLAG_SUPPORTS_ARCHIVE | Document.FLAG_SUPPORTS_BOOKMARK;

    /**
     * A root of a storage volume, as FEUtil builds them.
     */
    public static class RootInfo {
        public String rootId;
        public int flags;
        public String title;
        public File path;
        public File visiblePath;
        /**
         * When false, addRoot leaves the free and total byte columns out for this root.
         */
        public boolean reportAvailableBytes = true;
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        // Volume roots keyed by root id, fetched again on each query.
        final SimpleArrayMap<String, RootInfo> roots = FEUtil.getStorageRoots(getContext());
        RootInfo primary = null;
        for (int i = 0; i < roots.size(); i++) {
            final RootInfo root = roots.valueAt(i);
            // Keeps the volume with id "primary" as the parent of the folder roots added below.
            if ("primary".equals(root.rootId)) {
                primary = root;
            }
            // A volume's folder document is its root id plus a colon, such as "primary:", whose
            // empty path getFileForDocId maps to the volume root.
            addRoot(result, root.rootId, root.flags, root.title, root.rootId + ':', root.path, root.reportAvailableBytes);
        }
        // Without a primary volume there are no download, app backup or recycle bin roots.
        if (primary != null) {
            // Download and app backup allow create and edit, while the recycle bin gets only the
            // local-only bit.
            final int flags = Root.FLAG_SUPPORTS_CREATE | Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_EDIT;
            addFolderRoot(result, roots, dev.seltadex.apps.anexplorer.model.RootInfo.ROOT_ID_DOWNLOAD, flags,
                    getContext().getString(R.string.fe_root_download), new File(primary.path, "Download"));
            addFolderRoot(result, roots, dev.seltadex.apps.anexplorer.model.RootInfo.ROOT_ID_APP_BACKUP, flags,
                    getContext().getString(R.string.fe_root_app_backup), getAppBackupFolder());
            addFolderRoot(result, roots, dev.seltadex.apps.anexplorer.model.RootInfo.ROOT_ID_RECYCLE_BIN, Root.FLAG_LOCAL_ONLY,
                    getContext().getString(R.string.fe_root_recycle_bin), EZFileUtils.getRecycleBinFolder(getContext()));
        }
        // The bookmark cursor is closed by try-with-resources, and a null cursor just yields no
        // bookmark roots.
        try (Cursor bookmarks = getContext().getContentResolver().query(ExplorerProvider.buildBookmark(), null, null, null, null)) {
            while (bookmarks != null && bookmarks.moveToNext()) {
                final File folder = new File(bookmarks.getString(bookmarks.getColumnIndex(ExplorerProvider.COLUMN_PATH)));
                // A bookmark whose path is not an existing folder is skipped here, not removed
                // from the table.
                if (folder.isDirectory()) {
                    // Root id is bookmark plus the row's _id, such as "bookmark7", matching the
                    // prefix test of the model RootInfo.
                    addFolderRoot(result, roots, dev.seltadex.apps.anexplorer.model.RootInfo.ROOT_ID_BOOKMARK
                                    + bookmarks.getLong(bookmarks.getColumnIndex(ExplorerProvider.COLUMN_ID)),
                            Root.FLAG_SUPPORTS_CREATE | Root.FLAG_LOCAL_ONLY,
                            bookmarks.getString(bookmarks.getColumnIndex(ExplorerProvider.COLUMN_TITLE)), folder);
                }
            }
        }
        return result;
    }

    /**
     * Creates the folder when missing so the root has a folder to open; folder roots pass false
     * and so never report byte counts.
     */
    private static void addFolderRoot(MatrixCursor result, SimpleArrayMap<String, RootInfo> roots, String rootId, int flags, String title, File folder) throws FileNotFoundException {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        addRoot(result, rootId, flags, title, FEUtil.getDocIdForFile(roots, folder), folder, false);
    }

    private static void addRoot(MatrixCursor result, String rootId, int flags, String title, String documentId, File path, boolean reportAvailableBytes) {
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, rootId);
        row.add(Root.COLUMN_FLAGS, flags);
        row.add(Root.COLUMN_TITLE, title);
        row.add(Root.COLUMN_DOCUMENT_ID, documentId);
        row.add(Root.COLUMN_PATH, path.getAbsolutePath());
        // Without these columns the row reports no free or total space for the root.
        if (reportAvailableBytes) {
            row.add(Root.COLUMN_AVAILABLE_BYTES, path.getFreeSpace());
            row.add(Root.COLUMN_TOTAL_BYTES, path.getTotalSpace());
        }
    }

    private File getAppBackupFolder() throws FileNotFoundException {
        // The backup folder is AppBackup directly under the primary volume root.
        return new File(getFileForDocId("primary:"), DOC_ID_APP_BACKUP);
    }

    /**
     * Resolves "volume:relative/path" against that volume's directory: "primary:DCIM/a.jpg"
     * becomes DCIM/a.jpg under the primary root's path, and "primary:" the root itself.
     */
    public File getFileForDocId(String documentId) throws FileNotFoundException {
        if (DOC_ID_APP_BACKUP.equals(documentId)) {
            final File folder = getAppBackupFolder();
            folder.mkdirs();
            return folder;
        }
        // Splits at the first colon, so any later colons stay part of the path.
        final int split = documentId.indexOf(':');
        if (split < 0) {
            throw new FileNotFoundException("Invalid document id " + documentId);
        }
        final RootInfo root = FEUtil.getStorageRoots(getContext()).get(documentId.substring(0, split));
        if (root == null) {
            throw new FileNotFoundException("No root for " + documentId);
        }
        final String path = documentId.substring(split + 1);
        final File file = path.isEmpty() ? root.path : new File(root.path, path);
        // Only existing files resolve, so createDocument resolves the parent and builds the new
        // child itself.
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId + " at " + file);
        }
        return file;
    }

    private String getDocIdForFile(File file) throws FileNotFoundException {
        return FEUtil.getDocIdForFile(getContext(), file);
    }

    private static void includeFile(MatrixCursor result, String documentId, File file) {
        final boolean directory = file.isDirectory();
        // Writability decides the flags, so a read-only entry can only be copied.
        int flags = file.canWrite() ? FLAGS_FILE : Document.FLAG_SUPPORTS_COPY;
        String mimeType;
        if (directory) {
            mimeType = Document.MIME_TYPE_DIR;
            if (file.canWrite()) {
                flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
            }
        } else {
            // The type comes from the file name alone; an unknown extension falls back to
            // application/octet-stream.
            mimeType = FileUtils.getMimeType(file.getName());
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            // Only images and videos offer thumbnails.
            if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
            }
        }
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_FLAGS, flags);
        // Folders report size 0, not the size of their contents.
        row.add(Document.COLUMN_SIZE, directory ? 0 : file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_PATH, file.getAbsolutePath());
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        includeFile(result, documentId, getFileForDocId(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        final File parent = getFileForDocId(parentDocumentId);
        // listFiles gives null for an unreadable folder or an I/O error, which yields an empty
        // listing rather than a failure.
        final File[] children = parent.listFiles();
        if (children != null) {
            // Roots are fetched once for the whole listing rather than per child.
            final SimpleArrayMap<String, RootInfo> roots = FEUtil.getStorageRoots(getContext());
            for (File file : children) {
                includeFile(result, FEUtil.getDocIdForFile(roots, file), file);
            }
        }
        // Observes this folder's child-documents URI, built from the same parent id the file
        // operations later pass to notifyChildrenChanged.
        result.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId));
        return result;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        final File parent = getFileForDocId(parentDocumentId);
        // The name goes through getNewNameIfExists, so the created entry may not carry displayName
        // exactly; the returned id names the file actually made.
        final File file = EZFileUtils.getNewNameIfExists(new File(parent, displayName));
        final boolean created;
        // Only the directory MIME type makes a folder; any other type creates an empty file.
        if (Document.MIME_TYPE_DIR.equals(mimeType)) {
            created = file.mkdir();
        } else {
            try {
                created = file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException("Failed to create " + file, e);
            }
        }
        // mkdir and createNewFile return false when the entry could not be made, which becomes an
        // exception.
        if (!created) {
            throw new IllegalStateException("Failed to create " + file);
        }
        notifyChildrenChanged(parentDocumentId);
        return getDocIdForFile(file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        final File file = getFileForDocId(documentId);
        final File target = new File(file.getParentFile(), displayName);
        // Never overwrites: an existing target fails before renameTo is tried.
        if (target.exists() || !file.renameTo(target)) {
            throw new IllegalStateException("Failed to rename " + file + " to " + displayName);
        }
        // Notifies the parent folder and returns the new id, since the id contains the name.
        notifyChildrenChanged(getDocIdForFile(target.getParentFile()));
        return getDocIdForFile(target);
    }

    @Override
    public boolean deleteDocument(String documentId) throws FileNotFoundException {
        final File file = getFileForDocId(documentId);
        // Deletes folders with their contents; when it fails nothing is notified and false goes
        // back.
        final boolean deleted = FileUtils.deleteRecursively(file);
        if (deleted) {
            FEUtil.scan(getContext(), file.getAbsolutePath());
            notifyChildrenChanged(getDocIdForFile(file.getParentFile()));
        }
        return deleted;
    }

    @Override
    public String copyDocument(String documentId, Uri targetParentUri, String taskId) throws FileNotFoundException {
        // A null from copyFileTo gives a null id, and the target folder is notified either way.
        final File target = copyFileTo(getFileForDocId(documentId), getTargetFolder(targetParentUri), taskId);
        notifyChildrenChanged(DocumentsContract.getDocumentId(targetParentUri));
        return target != null ? getDocIdForFile(target) : null;
    }

    @Override
    public String moveDocument(String documentId, Uri targetParentUri, String taskId) throws FileNotFoundException {
        final File file = getFileForDocId(documentId);
        // Taken before the move so that both the old and the new folder can be notified.
        final String sourceParentId = getDocIdForFile(file.getParentFile());
        final File target = moveFileTo(file, getTargetFolder(targetParentUri), taskId);
        notifyChildrenChanged(sourceParentId);
        notifyChildrenChanged(DocumentsContract.getDocumentId(targetParentUri));
        return target != null ? getDocIdForFile(target) : null;
    }

    @Override
    public String compressDocument(String parentDocumentId, List<String> documentIds, String displayName, String password, String taskId) throws FileNotFoundException {
        final File parent = getFileForDocId(parentDocumentId);
        // An existing name is handled through getNewNameIfExists as in createDocument.
        final File target = EZFileUtils.getNewNameIfExists(new File(parent, displayName));
        final ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // Standard zip encryption applies only for a non-empty password; a null or empty one makes
        // a plain archive.
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        try {
            // Each document is added whole, folders together with their contents.
            final ZipFile zip = new ZipFile(target);
            for (String documentId : documentIds) {
                // Checked before each document; a cancel deletes the partial archive and returns
                // null instead of an id.
                if (isTaskCancelled(taskId)) {
                    FileUtils.delete(target);
                    return null;
                }
                final File file = getFileForDocId(documentId);
                if (file.isDirectory()) {
                    zip.addFolder(file, parameters);
                } else {
                    zip.addFile(file, parameters);
                }
            }
        } catch (ZipException e) {
            throw new IllegalStateException("Failed to compress into " + target, e);
        }
        notifyChildrenChanged(parentDocumentId);
        return getDocIdForFile(target);
    }

    @Override
    public boolean uncompressDocument(String documentId, String targetDirectory, String password, String taskId) throws FileNotFoundException {
        final File file = getFileForDocId(documentId);
        FileHeader current = null;
        try {
            final ZipFile zip = new ZipFile(file);
            // The password is set only for an encrypted archive, so a plain one extracts whatever
            // password is passed.
            if (zip.isEncrypted()) {
                zip.setPassword(password);
            }
            // Extracts one entry at a time so cancellation is checked and a FileUncompressEvent
            // posted per entry.
            for (Object header : zip.getFileHeaders()) {
                if (isTaskCancelled(taskId)) {
                    // A cancel returns false and leaves the entries already extracted in place.
                    return false;
                }
                // Remembered so the catch block knows which entry was being extracted.
                current = (FileHeader) header;
                zip.extractFile(current, targetDirectory);
                EventBus.getDefault().post(new FileUncompressEvent());
            }
        } catch (ZipException e) {
            // A wrong password or a broken entry fails the extraction, as its caller expects;
            // the entry's partial file goes
            Log.w("ExternalStorageProvider", "Failed to uncompress " + file, e);
            // Only the entry in progress is removed, and only when it is a file; earlier entries
            // stay.
            if (current != null && !current.isDirectory()) {
                new File(targetDirectory, current.getFileName()).delete();
            }
            return false;
        }
        final File target = new File(targetDirectory);
        if (target.exists()) {
            notifyChildrenChanged(getDocIdForFile(target));
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode) throws FileNotFoundException {
        // Opens the resolved file directly with a mode parsed from strings such as "r" or "rw"; a
        // missing file fails in getFileForDocId with FileNotFoundException.
        return ParcelFileDescriptor.open(getFileForDocId(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
