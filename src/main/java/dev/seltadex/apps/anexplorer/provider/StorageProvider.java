/*
 * Routes DocumentsContract URIs and calls to per-document methods that subclasses implement. query
 * splits the URI path into a roots listing, a children listing or a single document, and getType
 * and openFile reuse queryDocument and openDocument. call unpacks an extras Bundle into arguments
 * for create, rename, delete, copy, move, compress and uncompress, and answers with either a
 * boolean result or the URI of the document produced. Operations a subclass does not override
 * throw UnsupportedOperationException, as do the plain insert, delete and update. The static file
 * helpers do local copy and move work, checking a shared task id for cancellation.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import android.text.TextUtils;

import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dev.seltadex.apps.anexplorer.common.CallBack;
import dev.seltadex.apps.anexplorer.common.CancelOperation;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Document;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Root;

/**
 * Base of the app's document providers: answers the roots, document and children URIs of
 * DocumentsContract and carries out the operations that DocumentsContract sends through call.
 */
public abstract class StorageProvider extends ContentProvider {

    public static final String[] DEFAULT_ROOT_PROJECTION = new String[] {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES, Root.COLUMN_TOTAL_BYTES, Root.COLUMN_PATH,
    };

    public static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[] {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE,
            Document.COLUMN_SUMMARY, Document.COLUMN_PATH,
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    public abstract Cursor queryRoots(String[] projection) throws FileNotFoundException;

    public abstract Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException;

    public abstract Cursor queryChildDocuments(String parentDocumentId, String[] projection) throws FileNotFoundException;

    /**
     * Each operation from here down is optional: the default throws UnsupportedOperationException,
     * and call does not catch it, so it reaches the caller unchanged.
     */
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        throw new UnsupportedOperationException("Create not supported");
    }

    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        throw new UnsupportedOperationException("Rename not supported");
    }

    public boolean deleteDocument(String documentId) throws FileNotFoundException {
        throw new UnsupportedOperationException("Delete not supported");
    }

    public String copyDocument(String documentId, Uri targetParentUri, String taskId) throws FileNotFoundException {
        throw new UnsupportedOperationException("Copy not supported");
    }

    public String moveDocument(String documentId, Uri targetParentUri, String taskId) throws FileNotFoundException {
        throw new UnsupportedOperationException("Move not supported");
    }

    public String compressDocument(String parentDocumentId, List<String> documentIds, String displayName, String password, String taskId) throws FileNotFoundException {
        throw new UnsupportedOperationException("Compress not supported");
    }

    public boolean uncompressDocument(String documentId, String targetDirectory, String password, String taskId) throws FileNotFoundException {
        throw new UnsupportedOperationException("Uncompress not supported");
    }

    public ParcelFileDescriptor openDocument(String documentId, String mode) throws FileNotFoundException {
        throw new UnsupportedOperationException("Open not supported");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A one-segment path equal to PATH_ROOT lists roots; a three-segment path whose last
        // segment is PATH_CHILDREN lists the children of the document id; every other shape is
        // read as a single document.
        final List<String> segments = uri.getPathSegments();
        try {
            if (segments.size() == 1 && DocumentsContract.PATH_ROOT.equals(segments.get(0))) {
                return queryRoots(projection);
            }
            final String documentId = DocumentsContract.getDocumentId(uri);
            if (segments.size() == 3 && DocumentsContract.PATH_CHILDREN.equals(segments.get(2))) {
                return queryChildDocuments(documentId, projection);
            }
            return queryDocument(documentId, projection);
        } catch (FileNotFoundException e) {
            // query cannot throw a checked exception, so a missing document reaches the caller as
            // IllegalArgumentException with the original as its cause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = queryDocument(DocumentsContract.getDocumentId(uri), null)) {
            // Reads the MIME type from the first row, and an empty cursor gives null;
            // try-with-resources closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(Document.COLUMN_MIME_TYPE)) : null;
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string is passed through unchanged; a subclass that does not override
        // openDocument throws here.
        return openDocument(DocumentsContract.getDocumentId(uri), mode);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only android: methods that come with extras are handled here; anything else goes to
        // ContentProvider's own call.
        if (extras == null || !method.startsWith("android:")) {
            return super.call(method, arg, extras);
        }
        final String authority = getAuthority();
        // Every handled method names its document by EXTRA_URI; for create and compress that id is
        // passed on as the parent.
        final Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        final String documentId = DocumentsContract.getDocumentId(uri);
        // The task id may be absent; isTaskCancelled then always answers false, so such an
        // operation runs to the end.
        final String taskId = extras.getString(DocumentsContract.EXTRA_TASK_ID);
        final Bundle out = new Bundle();
        try {
            // Methods that produce a document set resultId and get its URI put back under
            // EXTRA_URI; delete and uncompress report a boolean under EXTRA_RESULT instead.
            String resultId = null;
            switch (method) {
                case DocumentsContract.METHOD_CREATE_DOCUMENT:
                    resultId = createDocument(documentId, extras.getString(DocumentsContract.EXTRA_MIME_TYPE),
                            extras.getString(DocumentsContract.EXTRA_DISPLAY_NAME));
                    break;
                case DocumentsContract.METHOD_RENAME_DOCUMENT:
                    resultId = renameDocument(documentId, extras.getString(DocumentsContract.EXTRA_DISPLAY_NAME));
                    break;
                case DocumentsContract.METHOD_DELETE_DOCUMENT:
                    out.putBoolean(DocumentsContract.EXTRA_RESULT, deleteDocument(documentId));
                    break;
                case DocumentsContract.METHOD_COPY_DOCUMENT:
                    resultId = copyDocument(documentId, (Uri) extras.getParcelable(DocumentsContract.EXTRA_TARGET_URI), taskId);
                    break;
                case DocumentsContract.METHOD_MOVE_DOCUMENT:
                    resultId = moveDocument(documentId, (Uri) extras.getParcelable(DocumentsContract.EXTRA_TARGET_URI), taskId);
                    break;
                case DocumentsContract.METHOD_COMPRESS_DOCUMENT: {
                    final List<String> ids = new ArrayList<>();
                    // Each selected document is reduced to its id, while the id from EXTRA_URI
                    // goes separately as the parent.
                    for (Uri documentUri : extras.<Uri>getParcelableArrayList(DocumentsContract.EXTRA_URIS)) {
                        ids.add(DocumentsContract.getDocumentId(documentUri));
                    }
                    resultId = compressDocument(documentId, ids, extras.getString(DocumentsContract.EXTRA_DISPLAY_NAME),
                            extras.getString(DocumentsContract.EXTRA_PASSWORD), taskId);
                    break;
                }
                case DocumentsContract.METHOD_UNCOMPRESS_DOCUMENT:
                    // Unlike copy and move, the target here is read as a string, not a parcelled
                    // URI, and passed on as targetDirectory.
                    out.putBoolean(DocumentsContract.EXTRA_RESULT, uncompressDocument(documentId,
                            extras.getString(DocumentsContract.EXTRA_TARGET_URI),
                            extras.getString(DocumentsContract.EXTRA_PASSWORD), taskId));
                    break;
                default:
                    throw new UnsupportedOperationException("Method not supported " + method);
            }
            // A null result id leaves EXTRA_URI out, so create, rename, copy, move and compress
            // then answer with an empty bundle.
            if (resultId != null) {
                // The URI is built with this provider's own authority and the returned id.
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUri(authority, resultId));
            }
        } catch (FileNotFoundException e) {
            // Checked failures become IllegalStateException naming the method and URI, because
            // call cannot throw checked exceptions.
            throw new IllegalStateException("Failed " + method + " for " + uri, e);
        }
        return out;
    }

    /** The folder on this device that a target document of any provider stands for. */
    protected File getTargetFolder(Uri targetParentUri) throws FileNotFoundException {
        // The target is read through the content resolver; one without a local path, or one that
        // is not a folder, is refused with FileNotFoundException.
        final DocumentInfo target = DocumentInfo.fromUri(getContext().getContentResolver(), targetParentUri);
        if (target.path == null || !target.isDirectory()) {
            throw new FileNotFoundException("No folder for " + targetParentUri);
        }
        return new File(target.path);
    }

    /**
     * Copies the file or folder into the folder under a name of its own there, stopping when the
     * task is cancelled; returns the copy, or null when cancelled.
     */
    protected static File copyFileTo(File file, File targetFolder, final String taskId) {
        // The returned File is this name, chosen before the copy from what the folder holds at
        // that moment; FEUtil.copyFile itself is given only the folder.
        final File target = EZFileUtils.getNewNameIfExists(new File(targetFolder, file.getName()));
        // FEUtil.copyFile collects here the entries it could not copy, and they are reported
        // together after it returns.
        final List<String> failed = new ArrayList<>();
        try {
            FEUtil.copyFile(file, targetFolder, null, failed, new CallBack() {
                @Override
                public boolean isCancelled() {
                    return isTaskCancelled(taskId);
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("Failed to copy " + file, e);
        }
        // Cancellation is checked before failures, so a cancelled copy returns null even when some
        // entries failed.
        if (isTaskCancelled(taskId)) {
            return null;
        }
        if (!failed.isEmpty()) {
            throw new IllegalStateException("Failed to copy " + TextUtils.join(", ", failed));
        }
        return target;
    }

    /** Moves the file or folder into the folder, by renaming or else by copy and delete. */
    protected static File moveFileTo(File file, File targetFolder, String taskId) {
        final File target = EZFileUtils.getNewNameIfExists(new File(targetFolder, file.getName()));
        // One rename moves the whole tree at once but only within a file system; when it fails,
        // the copy-then-delete path runs instead.
        if (file.renameTo(target)) {
            return target;
        }
        final File copy = copyFileTo(file, targetFolder, taskId);
        // The source is deleted only after a complete copy: a cancelled copy returns null and a
        // failed one throws first, both keeping the source.
        if (copy != null) {
            FileUtils.deleteRecursively(file);
        }
        return copy;
    }

    protected static boolean isTaskCancelled(String taskId) {
        // A null task id means the operation has no cancel handle and is never reported as
        // cancelled.
        return taskId != null && CancelOperation.isCancelled(taskId);
    }

    protected abstract String getAuthority();

    /** Tells the loaders watching the document's children that they changed. */
    protected void notifyChildrenChanged(String parentDocumentId) {
        // The children URI of the parent is notified, not the document itself, and false asks for
        // no network sync.
        getContext().getContentResolver().notifyChange(
                DocumentsContract.buildChildDocumentsUri(getAuthority(), parentDocumentId), null, false);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
