/*
 * Lists the images and the videos on external storage as two fixed roots. Each root's children are
 * albums, one for each folder that directly holds files of that kind, and an album's children are
 * those files. Listing a root walks the whole storage tree through collect on every call, while a
 * single album is read by listing only its own folder in albumFiles. Below the roots, queries,
 * rename, delete, copy and move turn the document id back into a path with getFile, and kindOf
 * picks image or video from the start of the id.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Document;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Root;
import dev.seltadex.apps.anexplorer.model.RootInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The images and the videos of this device's storage, in albums: one album per folder that holds
 * them. Document ids: "images_root" and "videos_root", then "images_bucket:" or "videos_bucket:"
 * with the folder's path, then "image:" or "video:" with the file's path.
 */
public class MediaDocumentsProvider extends StorageProvider {
    public static final String AUTHORITY = RootInfo.MEDIA_AUTHORITY;

    /**
     * Each kind is used three ways: as the start of a file's document id, with "/" added as a MIME
     * type prefix, and with "s_bucket:" added to form an album id.
     */
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        addRoot(result, RootInfo.ROOT_ID_IMAGES, R.string.fe_root_images);
        addRoot(result, RootInfo.ROOT_ID_VIDEOS, R.string.fe_root_videos);
        return result;
    }

    /**
     * The root's document id is the root id itself, which queryDocument and queryChildDocuments
     * recognise by its "_root" ending.
     */
    private void addRoot(MatrixCursor result, String rootId, int titleRes) {
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, rootId);
        row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
        row.add(Root.COLUMN_TITLE, getContext().getString(titleRes));
        row.add(Root.COLUMN_DOCUMENT_ID, rootId);
    }

    /**
     * Any id not starting with "image" counts as video, so "images_root", "images_bucket:..." and
     * "image:..." all give image, and every other id, malformed ones included, gives video.
     */
    private static String kindOf(String documentId) {
        return documentId.startsWith(IMAGE) ? IMAGE : VIDEO;
    }

    /** Each folder of the storage that holds media of the kind, with those files. */
    private Map<File, List<File>> findAlbums(String kind) {
        // A LinkedHashMap keeps albums in the order the walk first finds media in each folder.
        final Map<File, List<File>> albums = new LinkedHashMap<>();
        // The prefix "image/" or "video/" is matched against the MIME type of each file, looked up
        // from its name.
        collect(Environment.getExternalStorageDirectory(), kind + "/", albums);
        return albums;
    }

    /**
     * Depth-first walk: each file goes into the album of the folder it sits in directly, so a
     * folder that holds only subfolders never becomes an album.
     */
    private static void collect(File folder, String mimePrefix, Map<File, List<File>> albums) {
        final File[] children = folder.listFiles();
        // listFiles gives null for a folder that can't be read or isn't a folder, and that branch
        // is skipped without error.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Names starting with a dot are treated as hidden, and a hidden folder's whole subtree
            // is skipped too.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, mimePrefix, albums);
            } else if (isMedia(child, mimePrefix)) {
                List<File> files = albums.get(folder);
                if (files == null) {
                    files = new ArrayList<>();
                    albums.put(folder, files);
                }
                files.add(child);
            }
        }
    }

    private static boolean isMedia(File file, String mimePrefix) {
        // The type is looked up from the name alone, without reading the file, and a null result
        // counts as not media.
        final String mimeType = FileUtils.getMimeType(file.getName());
        return mimeType != null && mimeType.startsWith(mimePrefix);
    }

    /** The files of one album: the media of the kind right in its folder, read without a scan. */
    private static List<File> albumFiles(File folder, String kind) {
        final List<File> files = new ArrayList<>();
        final File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Applies the same filters as collect but does not descend, so the count and the
                // listing match the files collect puts under this folder.
                if (!child.getName().startsWith(".") && !child.isDirectory() && isMedia(child, kind + "/")) {
                    files.add(child);
                }
            }
        }
        return files;
    }

    private void includeAlbum(MatrixCursor result, String kind, File folder, List<File> files) {
        final MatrixCursor.RowBuilder row = result.newRow();
        // kind is singular, so adding "s_bucket:" gives "images_bucket:" or "videos_bucket:",
        // followed by the folder's absolute path.
        row.add(Document.COLUMN_DOCUMENT_ID, kind + "s_bucket:" + folder.getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, folder.getName());
        row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
        // Delete is the only operation offered for an album; deleteDocument then removes its media
        // files.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE);
        // The summary is the number of media files, for example "12" for a folder with twelve
        // pictures.
        row.add(Document.COLUMN_SUMMARY, String.valueOf(files.size()));
        row.add(Document.COLUMN_LAST_MODIFIED, folder.lastModified());
        row.add(Document.COLUMN_SIZE, 0);
        row.add(Document.COLUMN_PATH, folder.getAbsolutePath());
    }

    private static void includeFile(MatrixCursor result, String kind, File file) {
        final MatrixCursor.RowBuilder row = result.newRow();
        // A file's id is the singular kind, a colon and the absolute path, such as
        // "image:/sdcard/DCIM/a.jpg", and getFile reverses it.
        row.add(Document.COLUMN_DOCUMENT_ID, kind + ":" + file.getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, FileUtils.getMimeType(file.getName()));
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_THUMBNAIL | Document.FLAG_SUPPORTS_DELETE
                | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_COPY | Document.FLAG_SUPPORTS_MOVE
                | Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_BOOKMARK);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_PATH, file.getAbsolutePath());
    }

    private static File getFile(String documentId) throws FileNotFoundException {
        // Everything after the first colon is taken as the path, so "images_bucket:/sdcard/DCIM"
        // gives "/sdcard/DCIM"; with no colon, indexOf is -1 and the whole id becomes the path.
        final File file = new File(documentId.substring(documentId.indexOf(':') + 1));
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId);
        }
        return file;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        final String kind = kindOf(documentId);
        // Root ids are matched first because they carry no path; the root row holds only an id, a
        // title, the folder type and zero flags.
        if (documentId.endsWith("_root")) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(IMAGE.equals(kind) ? R.string.fe_root_images : R.string.fe_root_videos));
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(Document.COLUMN_FLAGS, 0);
        } else if (documentId.contains("_bucket:")) {
            final File folder = getFile(documentId);
            includeAlbum(result, kind, folder, albumFiles(folder, kind));
        } else {
            includeFile(result, kind, getFile(documentId));
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        final String kind = kindOf(parentDocumentId);
        if (parentDocumentId.endsWith("_root")) {
            for (Map.Entry<File, List<File>> album : findAlbums(kind).entrySet()) {
                includeAlbum(result, kind, album.getKey(), album.getValue());
            }
        } else if (parentDocumentId.contains("_bucket:")) {
            for (File file : albumFiles(getFile(parentDocumentId), kind)) {
                includeFile(result, kind, file);
            }
        }
        return result;
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        final File file = getFile(documentId);
        final File target = new File(file.getParentFile(), displayName);
        // An existing target is refused before renameTo runs, so no other file is replaced.
        if (target.exists() || !file.renameTo(target)) {
            throw new IllegalStateException("Failed to rename " + file + " to " + displayName);
        }
        FEUtil.scan(getContext(), file.getAbsolutePath(), target.getAbsolutePath());
        // The returned id is built from kindOf and the new path, so renaming
        // "image:/sdcard/DCIM/a.jpg" to "b.jpg" gives "image:/sdcard/DCIM/b.jpg".
        return kindOf(documentId) + ":" + target.getAbsolutePath();
    }

    @Override
    public boolean deleteDocument(String documentId) throws FileNotFoundException {
        final File file = getFile(documentId);
        // Deleting an album deletes each media file directly in its folder and leaves the folder
        // and any other files in place.
        if (documentId.contains("_bucket:")) {
            boolean deleted = true;
            for (File child : albumFiles(file, kindOf(documentId))) {
                // &= keeps going after a failure, so the result is true only when every delete
                // succeeded, and also true for an album with no media.
                deleted &= FEUtil.deleteFile(getContext(), child.getAbsolutePath());
            }
            return deleted;
        }
        return FEUtil.deleteFile(getContext(), file.getAbsolutePath());
    }

    @Override
    public String copyDocument(String documentId, Uri targetParentUri, String taskId) throws FileNotFoundException {
        // A null result from copyFileTo is passed on as null instead of an id.
        final File copy = copyFileTo(getFile(documentId), getTargetFolder(targetParentUri), taskId);
        return copy != null ? kindOf(documentId) + ":" + copy.getAbsolutePath() : null;
    }

    @Override
    public String moveDocument(String documentId, Uri targetParentUri, String taskId) throws FileNotFoundException {
        final File moved = moveFileTo(getFile(documentId), getTargetFolder(targetParentUri), taskId);
        return moved != null ? kindOf(documentId) + ":" + moved.getAbsolutePath() : null;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode) throws FileNotFoundException {
        // The caller's mode string, such as "r" or "rw", is converted to ParcelFileDescriptor
        // flags, and the local file is opened directly.
        return ParcelFileDescriptor.open(getFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
