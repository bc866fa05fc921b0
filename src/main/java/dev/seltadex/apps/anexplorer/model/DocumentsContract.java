/*
 * Defines the names shared between the app and its document providers: URI path segments, Bundle
 * keys, call method names, cursor columns and bit flags for documents and roots. The URI builders
 * make content URIs of the shapes /root, /document/<id> and /document/<id>/children, and
 * getDocumentId reads the id back out of the second segment. Each file operation packs its
 * arguments into a fresh Bundle and goes through call, which adds the addressed URI under
 * EXTRA_URI before handing the Bundle to ContentResolver.call. The provider's answer comes back
 * either as a URI under EXTRA_URI or as a boolean under EXTRA_RESULT.
 */
package dev.seltadex.apps.anexplorer.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * The app's own contract with its document providers: document and root URIs, the columns of
 * their rows, the document flags, and the operations that go through ContentResolver.call.
 */
public final class DocumentsContract {

    public static final String PATH_ROOT = "root";
    public static final String PATH_DOCUMENT = "document";
    public static final String PATH_CHILDREN = "children";
    public static final String PARAM_MANAGE = "manage";

    /**
     * Bundle keys of the call operations; call puts the addressed document under EXTRA_URI, and
     * callForUri reads the resulting document back from the same key.
     */
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_TARGET_URI = "target_uri";
    public static final String EXTRA_PARENT_URI = "parent_uri";
    public static final String EXTRA_MIME_TYPE = "mime_type";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_URIS = "uris";
    /**
     * Key of the boolean answer read by deleteDocument and uncompressDocument; Bundle.getBoolean
     * gives false when the key is absent.
     */
    public static final String EXTRA_RESULT = "result";

    /**
     * Passed as the method argument of ContentResolver.call, so the receiving provider has to
     * recognise exactly the same strings.
     */
    public static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
    public static final String METHOD_RENAME_DOCUMENT = "android:renameDocument";
    public static final String METHOD_DELETE_DOCUMENT = "android:deleteDocument";
    public static final String METHOD_COPY_DOCUMENT = "android:copyDocument";
    public static final String METHOD_MOVE_DOCUMENT = "android:moveDocument";
    public static final String METHOD_COMPRESS_DOCUMENT = "android:compressDocument";
    public static final String METHOD_UNCOMPRESS_DOCUMENT = "android:uncompressDocument";

    /** Column added to every row that a loader hands on, naming the provider of the row. */
    public static final String COLUMN_AUTHORITY = "android:authority";

    public static final class Document {
        public static final String MIME_TYPE_DIR = "vnd.android.document/directory";
        public static final String MIME_TYPE_HIDDEN = "vnd.android.document/hidden";

        public static final String COLUMN_DOCUMENT_ID = "document_id";
        public static final String COLUMN_MIME_TYPE = "mime_type";
        public static final String COLUMN_DISPLAY_NAME = "_display_name";
        public static final String COLUMN_SUMMARY = "summary";
        public static final String COLUMN_LAST_MODIFIED = "last_modified";
        public static final String COLUMN_FLAGS = "flags";
        public static final String COLUMN_SIZE = "_size";
        public static final String COLUMN_PATH = "path";

        /**
         * Document flags are single bits to be ORed into COLUMN_FLAGS and tested with AND; bits 0
         * to 3, 6 to 8 and 16 to 18 are taken, so a new flag must use a different bit.
         */
        public static final int FLAG_SUPPORTS_THUMBNAIL = 1;
        public static final int FLAG_SUPPORTS_WRITE = 1 << 1;
        public static final int FLAG_SUPPORTS_DELETE = 1 << 2;
        public static final int FLAG_DIR_SUPPORTS_CREATE = 1 << 3;
        public static final int FLAG_SUPPORTS_RENAME = 1 << 6;
        public static final int FLAG_SUPPORTS_COPY = 1 << 7;
        public static final int FLAG_SUPPORTS_MOVE = 1 << 8;
        public static final int FLAG_SUPPORTS_ARCHIVE = 1 << 16;
        public static final int FLAG_SUPPORTS_BOOKMARK = 1 << 17;
        public static final int FLAG_DIR_HIDE_GRID_TITLES = 1 << 18;
    }

    /**
     * RootInfo.fromRootsCursor reads a roots row through these column names.
     */
    public static final class Root {
        public static final String COLUMN_ROOT_ID = "root_id";
        public static final String COLUMN_FLAGS = "flags";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SUMMARY = "summary";
        public static final String COLUMN_DOCUMENT_ID = "document_id";
        public static final String COLUMN_AVAILABLE_BYTES = "available_bytes";
        public static final String COLUMN_TOTAL_BYTES = "capacity_bytes";
        public static final String COLUMN_PATH = "path";

        /**
         * Root flags are bits too; RootInfo's own storage flags use bits 17 to 20 of the same
         * column and isEditSupported tests bit 26, so new root bits must avoid both.
         */
        public static final int FLAG_SUPPORTS_CREATE = 1;
        public static final int FLAG_LOCAL_ONLY = 1 << 1;
        public static final int FLAG_SUPPORTS_RECENTS = 1 << 2;
        public static final int FLAG_SUPPORTS_SEARCH = 1 << 3;
        public static final int FLAG_SUPPORTS_EDIT = 1 << 26;
    }

    /**
     * Only constants and static helpers, so no instance is ever made.
     */
    private DocumentsContract() {
    }

    public static Uri buildRootsUri(String authority) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(PATH_ROOT).build();
    }

    /**
     * Uri.Builder.appendPath encodes each segment, so an id such as "primary:DCIM/a.jpg" stays one
     * segment rather than splitting at its slash.
     */
    public static Uri buildDocumentUri(String authority, String documentId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(PATH_DOCUMENT).appendPath(documentId).build();
    }

    public static Uri buildChildDocumentsUri(String authority, String parentDocumentId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(PATH_DOCUMENT).appendPath(parentDocumentId).appendPath(PATH_CHILDREN).build();
    }

    /**
     * Reverses the builders: for a children URI of "primary:DCIM/a.jpg" the decoded segments are
     * document, primary:DCIM/a.jpg and children, and the second is returned.
     */
    public static String getDocumentId(Uri documentUri) {
        final List<String> paths = documentUri.getPathSegments();
        if (paths.size() >= 2 && PATH_DOCUMENT.equals(paths.get(0))) {
            return paths.get(1);
        }
        // Roots URIs and any other shape have no document id and are rejected rather than misread.
        throw new IllegalArgumentException("Invalid URI: " + documentUri);
    }

    /**
     * Keeps the existing path and query and adds manage=true on top.
     */
    public static Uri setManageMode(Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAM_MANAGE, "true").build();
    }

    /**
     * The new document's URI comes from the answer's EXTRA_URI; null when the provider returns no
     * Bundle.
     */
    public static Uri createDocument(ContentResolver resolver, Uri parentDocumentUri, String mimeType, String displayName) {
        final Bundle in = new Bundle();
        in.putString(EXTRA_MIME_TYPE, mimeType);
        in.putString(EXTRA_DISPLAY_NAME, displayName);
        return callForUri(resolver, parentDocumentUri, METHOD_CREATE_DOCUMENT, in);
    }

    public static Uri renameDocument(ContentResolver resolver, Uri documentUri, String displayName) {
        final Bundle in = new Bundle();
        in.putString(EXTRA_DISPLAY_NAME, displayName);
        return callForUri(resolver, documentUri, METHOD_RENAME_DOCUMENT, in);
    }

    /**
     * False both when the provider answers false and when it returns no Bundle at all.
     */
    public static boolean deleteDocument(ContentResolver resolver, Uri documentUri) {
        final Bundle out = call(resolver, documentUri, METHOD_DELETE_DOCUMENT, new Bundle());
        return out != null && out.getBoolean(EXTRA_RESULT);
    }

    public static Uri copyDocument(ContentResolver resolver, Uri documentUri, Uri targetParentDocumentUri, String taskId) {
        final Bundle in = new Bundle();
        in.putParcelable(EXTRA_TARGET_URI, targetParentDocumentUri);
        in.putString(EXTRA_TASK_ID, taskId);
        return callForUri(resolver, documentUri, METHOD_COPY_DOCUMENT, in);
    }

    /**
     * The source parent travels under EXTRA_PARENT_URI beside the target parent, so the provider
     * receives both folders of the move.
     */
    public static Uri moveDocument(ContentResolver resolver, Uri documentUri, Uri sourceParentDocumentUri, Uri targetParentDocumentUri, String taskId) {
        final Bundle in = new Bundle();
        in.putParcelable(EXTRA_PARENT_URI, sourceParentDocumentUri);
        in.putParcelable(EXTRA_TARGET_URI, targetParentDocumentUri);
        in.putString(EXTRA_TASK_ID, taskId);
        return callForUri(resolver, documentUri, METHOD_MOVE_DOCUMENT, in);
    }

    /**
     * Compresses the documents into a new zip named displayName in the parent folder, encrypted
     * when a password is given; returns the zip's URI.
     */
    public static Uri compressDocument(ContentResolver resolver, Uri parentDocumentUri, List<Uri> documentUris, String displayName, String password, String taskId) {
        final Bundle in = new Bundle();
        // Copied because Bundle.putParcelableArrayList accepts only an ArrayList, whatever List
        // the caller passes.
        in.putParcelableArrayList(EXTRA_URIS, new java.util.ArrayList<>(documentUris));
        in.putString(EXTRA_DISPLAY_NAME, displayName);
        // A null or empty password is passed on as is; ExternalStorageProvider.compressDocument
        // encrypts only for a non-empty one.
        in.putString(EXTRA_PASSWORD, password);
        in.putString(EXTRA_TASK_ID, taskId);
        return callForUri(resolver, parentDocumentUri, METHOD_COMPRESS_DOCUMENT, in);
    }

    public static boolean uncompressDocument(ContentResolver resolver, Uri documentUri, String targetDirectory, String password, String taskId) {
        final Bundle in = new Bundle();
        // Unlike copy and move, the target here is a directory path string under EXTRA_TARGET_URI,
        // not a Uri.
        in.putString(EXTRA_TARGET_URI, targetDirectory);
        in.putString(EXTRA_PASSWORD, password);
        in.putString(EXTRA_TASK_ID, taskId);
        final Bundle out = call(resolver, documentUri, METHOD_UNCOMPRESS_DOCUMENT, in);
        return out != null && out.getBoolean(EXTRA_RESULT);
    }

    /**
     * Shared tail of the operations that answer with a document; null when there is no Bundle or
     * no EXTRA_URI in it.
     */
    private static Uri callForUri(ContentResolver resolver, Uri uri, String method, Bundle in) {
        final Bundle out = call(resolver, uri, method, in);
        return out != null ? (Uri) out.getParcelable(EXTRA_URI) : null;
    }

    /**
     * Adds the addressed URI to the caller's Bundle, so each operation builds its own Bundle; the
     * URI thus goes both as the call's address and inside the extras.
     */
    private static Bundle call(ContentResolver resolver, Uri uri, String method, Bundle in) {
        in.putParcelable(EXTRA_URI, uri);
        return resolver.call(uri, method, null, in);
    }
}
