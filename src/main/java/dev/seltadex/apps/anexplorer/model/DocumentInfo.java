/*
 * Holds one document's columns, taken from a provider cursor row that is either handed in or
 * fetched by querying the document's uri. Columns that are absent leave null, -1 or 0. The flags
 * bitmask tells which operations the provider allows, and the derived uri is rebuilt from
 * authority and id on every read. The object also travels in parcels, written and read field by
 * field in one fixed order.
 */
package dev.seltadex.apps.anexplorer.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileNotFoundException;

import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Document;
import dev.seltadex.apps.anexplorer.provider.ExternalStorageProvider;

/**
 * One document of a provider, read from a row of its cursor.
 */
public class DocumentInfo implements Parcelable {
    public String authority;
    public String documentId;
    public String mimeType;
    public String displayName;
    /**
     * -1 when unknown, so a real zero stays distinct; size follows the same rule.
     */
    public long lastModified;
    public int flags;
    public String summary;
    public long size;
    public String path;
    /**
     * Built from authority and documentId in updateFromCursor, or read back from a parcel.
     */
    public Uri derivedUri;

    /**
     * Starts from the unknown values set in reset, not from Java's zero defaults.
     */
    public DocumentInfo() {
        reset();
    }

    public void reset() {
        authority = null;
        documentId = null;
        mimeType = null;
        displayName = null;
        lastModified = -1;
        flags = 0;
        summary = null;
        size = -1;
        path = null;
        derivedUri = null;
    }

    public static DocumentInfo fromDirectoryCursor(Cursor cursor) {
        // The authority comes from the row itself rather than from the caller.
        return fromCursor(cursor, getCursorString(cursor, DocumentsContract.COLUMN_AUTHORITY));
    }

    public static DocumentInfo fromCursor(Cursor cursor, String authority) {
        final DocumentInfo info = new DocumentInfo();
        info.updateFromCursor(cursor, authority);
        return info;
    }

    /**
     * Every column is looked up by name, so a cursor with only some of the columns still works.
     * Fields it lacks get null, -1 or 0 and overwrite any earlier values.
     */
    public void updateFromCursor(Cursor cursor, String authority) {
        this.authority = authority;
        this.documentId = getCursorString(cursor, Document.COLUMN_DOCUMENT_ID);
        this.mimeType = getCursorString(cursor, Document.COLUMN_MIME_TYPE);
        this.displayName = getCursorString(cursor, Document.COLUMN_DISPLAY_NAME);
        this.lastModified = getCursorLong(cursor, Document.COLUMN_LAST_MODIFIED);
        this.flags = getCursorInt(cursor, Document.COLUMN_FLAGS);
        this.summary = getCursorString(cursor, Document.COLUMN_SUMMARY);
        this.size = getCursorLong(cursor, Document.COLUMN_SIZE);
        this.path = getCursorString(cursor, Document.COLUMN_PATH);
        // Must come after the documentId read above, since it uses the new id.
        this.derivedUri = DocumentsContract.buildDocumentUri(authority, documentId);
    }

    public static DocumentInfo fromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        final DocumentInfo info = new DocumentInfo();
        info.updateFromUri(resolver, uri);
        return info;
    }

    public void updateFromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        Cursor cursor = null;
        try {
            // Uses the default projection: all the columns the provider offers for the uri.
            cursor = resolver.query(uri, null, null, null, null);
            // A null or empty cursor ends in FileNotFoundException; otherwise only the first row
            // is read.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException("Missing details for " + uri);
            }
            updateFromCursor(cursor, uri.getAuthority());
        } finally {
            // Closed in finally, so the cursor is released on the throw paths too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The document of a file on this device's storage, served by the external storage provider.
     */
    public static DocumentInfo fromFile(Context context, ContentResolver resolver, File file) throws FileNotFoundException {
        // The id comes from FEUtil; a query that returns no row makes fromUri throw
        // FileNotFoundException.
        final String docId = FEUtil.getDocIdForFile(context, file);
        return fromUri(resolver, DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, docId));
    }

    public boolean isDirectory() {
        return Document.MIME_TYPE_DIR.equals(mimeType);
    }

    /** A folder of the media provider (a bucket of images or videos), shown as an album. */
    public boolean isAlbum() {
        return isDirectory() && RootInfo.MEDIA_AUTHORITY.equals(authority);
    }

    public boolean isWriteSupported() {
        // Each capability test masks one bit of flags. A row without a flags column gives 0, so
        // all of these tests are then false.
        return (flags & Document.FLAG_SUPPORTS_WRITE) != 0;
    }

    public boolean isDeleteSupported() {
        return (flags & Document.FLAG_SUPPORTS_DELETE) != 0;
    }

    public boolean isRenameSupported() {
        return (flags & Document.FLAG_SUPPORTS_RENAME) != 0;
    }

    public boolean isCopySupported() {
        return (flags & Document.FLAG_SUPPORTS_COPY) != 0;
    }

    public boolean isMoveSupported() {
        return (flags & Document.FLAG_SUPPORTS_MOVE) != 0;
    }

    public boolean isArchiveSupported() {
        return (flags & Document.FLAG_SUPPORTS_ARCHIVE) != 0;
    }

    public boolean isBookmarkSupported() {
        return (flags & Document.FLAG_SUPPORTS_BOOKMARK) != 0;
    }

    public boolean isGridTitlesHidden() {
        return (flags & Document.FLAG_DIR_HIDE_GRID_TITLES) != 0;
    }

    public static String getCursorString(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for a missing column, and that is turned into null here.
        return index != -1 ? cursor.getString(index) : null;
    }

    public static long getCursorLong(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        // How a cursor reads a null cell as a long is left to the implementation. This check makes
        // a null cell and a missing column both give -1.
        if (index == -1 || cursor.isNull(index)) {
            return -1;
        }
        return cursor.getLong(index);
    }

    public static int getCursorInt(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        // A missing column gives 0, meaning no flags are set.
        return index != -1 ? cursor.getInt(index) : 0;
    }

    @Override
    public String toString() {
        return "Document{docId=" + documentId + ", name=" + displayName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in CREATOR exactly; a field added to one
        // needs the same place in the other.
        dest.writeString(authority);
        dest.writeString(documentId);
        dest.writeString(mimeType);
        dest.writeString(displayName);
        dest.writeLong(lastModified);
        // this is needed because the parameter flags hides the field; the parameter is what
        // writeParcelable below receives.
        dest.writeInt(this.flags);
        dest.writeString(summary);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeParcelable(derivedUri, flags);
    }

    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            final DocumentInfo info = new DocumentInfo();
            info.authority = in.readString();
            info.documentId = in.readString();
            info.mimeType = in.readString();
            info.displayName = in.readString();
            info.lastModified = in.readLong();
            info.flags = in.readInt();
            info.summary = in.readString();
            info.size = in.readLong();
            info.path = in.readString();
            // Uri's class loader is passed so that the Uri parcelable can be rebuilt.
            info.derivedUri = in.readParcelable(Uri.class.getClassLoader());
            return info;
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };
}
