/*
 * Gives access to saved FTP, SFTP and SMB servers. Connection settings live in a SQLite table that
 * query and insert expose directly, and queryRoots turns each row into a root beside a fixed root
 * that lists them all. Document operations parse "id:path" ids, open a client through openClient,
 * make the remote calls, close the client and then notify the parent folder so listings reload.
 * Reads stream straight from the server through openRemoteInputStream. openDocument stages the
 * file in the cache folder and, for write modes, uploads it on the upload handler's thread once
 * the descriptor is closed.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.welvelix.common.util.FileUtils;

import net.schmizz.sshj.SSHClient;

import org.apache.commons.net.ftp.FTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Document;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Root;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.network.DVRemoteFile;
import dev.seltadex.apps.anexplorer.network.FTPNetworkClient;
import dev.seltadex.apps.anexplorer.network.NetworkClient;
import dev.seltadex.apps.anexplorer.network.ServiceUnavailableException;
import dev.seltadex.apps.anexplorer.network.SftpNetworkClient;
import dev.seltadex.apps.anexplorer.network.SmbNetworkClient;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The folders of the user's saved FTP, SFTP and SMB connections. The "connections" root lists the
 * connections; each connection is a root of its own. A document id is the connection's id, a colon
 * and the absolute path on the server, such as "3:/pub/a.txt". Every operation opens its own
 * connection to the server and closes it when done.
 */
public class NetworkStorageProvider extends StorageProvider {
    public static final String AUTHORITY = RootInfo.NETWORK_AUTHORITY;
    /**
     * Name of the SQLite table, and the first path segment of the content uri that exposes it.
     */
    public static final String TABLE_CONNECTION = "connection";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SCHEME = "scheme";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_ANONYMOUS = "anonymous";
    public static final String COLUMN_PRIVATE_KEY = "private_key";
    public static final String COLUMN_PASSPHRASE = "passphrase";

    public static final String SCHEME_FTP = "ftp";
    public static final String SCHEME_SFTP = "sftp";
    public static final String SCHEME_SMB = "smb";

    /**
     * Every remote file or folder can be written, deleted and renamed, and includeFile adds the
     * create flag for folders.
     */
    private static final int FLAGS_FILE = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
            | Document.FLAG_SUPPORTS_RENAME;

    /**
     * Set in onCreate; every connection lookup and the roots listing read through it.
     */
    private SQLiteOpenHelper mHelper;
    /**
     * Runs on its own HandlerThread, so the upload that follows the closing of a write-mode
     * descriptor runs on that thread rather than on the thread that closed it.
     */
    private Handler mUploadHandler;

    public static Uri buildConnection() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(TABLE_CONNECTION).build();
    }

    public static int getDefaultPort(String scheme) {
        // Unknown or null schemes fall back to the FTP port, 21; only "sftp" gets 22 and only
        // "smb" gets 445.
        return SCHEME_SFTP.equals(scheme) ? SSHClient.DEFAULT_PORT : SCHEME_SMB.equals(scheme) ? 445 : FTP.DEFAULT_PORT;
    }

    @Override
    public boolean onCreate() {
        // Schema version 1 creates one table, and each row holds what openClient needs to reach a
        // server and log in.
        mHelper = new SQLiteOpenHelper(getContext(), "network.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_CONNECTION + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_NAME + " TEXT, " + COLUMN_SCHEME + " TEXT, " + COLUMN_HOST + " TEXT, "
                        + COLUMN_PORT + " INTEGER, " + COLUMN_USERNAME + " TEXT, " + COLUMN_PASSWORD + " TEXT, "
                        + COLUMN_ANONYMOUS + " INTEGER, " + COLUMN_PRIVATE_KEY + " TEXT, " + COLUMN_PASSPHRASE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The thread is started before its looper is taken, since getLooper returns null for a
        // thread that was never started.
        final HandlerThread thread = new HandlerThread("NetworkStorageProvider");
        thread.start();
        mUploadHandler = new Handler(thread.getLooper());
        return true;
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    private boolean isConnectionUri(Uri uri) {
        // Only the first path segment is checked, so ".../connection/3" also matches; the uri
        // needs at least one path segment.
        return TABLE_CONNECTION.equals(uri.getPathSegments().get(0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isConnectionUri(uri)) {
            // The caller's projection, selection and sort order go straight to SQLite, and any
            // other uri is handled as a document uri by the parent class.
            return mHelper.getReadableDatabase().query(TABLE_CONNECTION, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** Saves a connection; its root is listed from then on. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values must use the COLUMN_ names; SQLite returns -1 when it rejects the row, and
        // then nothing is notified.
        final long id = mHelper.getWritableDatabase().insert(TABLE_CONNECTION, null, values);
        if (id == -1) {
            return null;
        }
        notifyRootsChanged();
        // On success the new row's uri is returned, such as .../connection/7 for id 7.
        return ContentUris.withAppendedId(uri, id);
    }

    private Cursor queryConnection(long id) {
        return mHelper.getReadableDatabase().query(TABLE_CONNECTION, null, COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    private void notifyRootsChanged() {
        // Both the roots list and the children of the connections root show every saved
        // connection, so both are told to reload.
        getContext().getContentResolver().notifyChange(DocumentsContract.buildRootsUri(AUTHORITY), null, false);
        notifyChildrenChanged(RootInfo.ROOT_ID_CONNECTIONS);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        final MatrixCursor.RowBuilder row = result.newRow();
        // The first row is the fixed connections root, and its document id equals its root id.
        row.add(Root.COLUMN_ROOT_ID, RootInfo.ROOT_ID_CONNECTIONS);
        row.add(Root.COLUMN_TITLE, getContext().getString(R.string.net_connections));
        row.add(Root.COLUMN_DOCUMENT_ID, RootInfo.ROOT_ID_CONNECTIONS);
        // One more root follows for each saved connection, in id order; row 3 becomes root "3",
        // whose top folder is document "3:/".
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE_CONNECTION, null, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                final MatrixCursor.RowBuilder connection = result.newRow();
                connection.add(Root.COLUMN_ROOT_ID, String.valueOf(id));
                // Connection roots accept new documents and can be edited, while the connections
                // root gets no flags.
                connection.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_EDIT);
                connection.add(Root.COLUMN_TITLE, cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                connection.add(Root.COLUMN_SUMMARY, getSummary(cursor));
                connection.add(Root.COLUMN_DOCUMENT_ID, id + ":/");
            }
        }
        return result;
    }

    private static String getSummary(Cursor connection) {
        return connection.getString(connection.getColumnIndex(COLUMN_SCHEME)) + "://"
                + connection.getString(connection.getColumnIndex(COLUMN_HOST)) + ":"
                + connection.getInt(connection.getColumnIndex(COLUMN_PORT));
    }

    /** Opens a new client to the server of the connection and logs in. */
    public NetworkClient openClient(long id) throws IOException {
        final NetworkClient client;
        try (Cursor c = queryConnection(id)) {
            if (!c.moveToFirst()) {
                // A missing row surfaces as FileNotFoundException, which openClientFor passes
                // through unchanged.
                throw new FileNotFoundException("No connection " + id);
            }
            final String scheme = c.getString(c.getColumnIndex(COLUMN_SCHEME));
            final String host = c.getString(c.getColumnIndex(COLUMN_HOST));
            final int port = c.getInt(c.getColumnIndex(COLUMN_PORT));
            final boolean anonymous = c.getInt(c.getColumnIndex(COLUMN_ANONYMOUS)) != 0;
            // For FTP with the anonymous flag, the stored username is replaced by "anonymous";
            // SFTP and SMB keep the stored name, and SMB is given the flag itself.
            final String username = anonymous && SCHEME_FTP.equals(scheme) ? "anonymous" : c.getString(c.getColumnIndex(COLUMN_USERNAME));
            final String password = c.getString(c.getColumnIndex(COLUMN_PASSWORD));
            if (SCHEME_SFTP.equals(scheme)) {
                // SFTP also receives the stored private key and passphrase, which are null where
                // the row holds NULL.
                client = new SftpNetworkClient(host, port, username, password,
                        c.getString(c.getColumnIndex(COLUMN_PRIVATE_KEY)), c.getString(c.getColumnIndex(COLUMN_PASSPHRASE)));
            } else if (SCHEME_SMB.equals(scheme)) {
                // jcifs takes a port other than the default one after the host
                client = new SmbNetworkClient(port == 445 ? host : host + ":" + port, username, password, anonymous);
            } else {
                // Anonymous FTP with an empty or null password sends "anonymous" as the password.
                client = new FTPNetworkClient(host, port, username, TextUtils.isEmpty(password) && anonymous ? "anonymous" : password);
            }
        }
        // Only a client that has logged in is returned, and closing it is left to the caller.
        if (!client.connectClient()) {
            throw new IOException("Failed to log in to the server of connection " + id);
        }
        return client;
    }

    /**
     * Disconnect errors are dropped so that cleanup in finally blocks does not replace the
     * operation's own exception or result.
     */
    private static void close(NetworkClient client) {
        try {
            client.disconnect();
        } catch (IOException e) {
            // the connection is dropped anyway
        }
    }

    private static long getConnectionId(String documentId) throws FileNotFoundException {
        // Parses the number before the first colon, so "3:/pub/a.txt" gives 3; an id without a
        // colon raises FileNotFoundException, and a non-numeric prefix makes Long.parseLong throw
        // NumberFormatException.
        final int split = documentId.indexOf(':');
        if (split < 0) {
            throw new FileNotFoundException("Invalid document id " + documentId);
        }
        return Long.parseLong(documentId.substring(0, split));
    }

    private static String getPath(String documentId) {
        // Takes everything after the first colon, so "3:/pub/a.txt" gives "/pub/a.txt", and any
        // later colons stay in the path.
        return documentId.substring(documentId.indexOf(':') + 1);
    }

    private static String getParentPath(String path) {
        // Cuts at the last slash: "/pub/a.txt" gives "/pub", while "/a.txt", "/" and a path with
        // no slash all give "/".
        final int split = path.lastIndexOf('/');
        return split <= 0 ? "/" : path.substring(0, split);
    }

    private static String getChildPath(String parentPath, String name) {
        // Avoids a double slash at the top: ("/", "a") gives "/a", and ("/pub", "a") gives
        // "/pub/a".
        return "/".equals(parentPath) ? "/" + name : parentPath + "/" + name;
    }

    /** SMB lists folders with a slash after their names. */
    private static String getName(DVRemoteFile file) {
        // For example "docs/" becomes "docs", so the name compares equal to one taken from a path.
        return file.name.endsWith("/") ? file.name.substring(0, file.name.length() - 1) : file.name;
    }

    private static void includeFile(MatrixCursor result, String documentId, String name, boolean directory, long lastModified, long size) {
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, name);
        String mimeType = directory ? Document.MIME_TYPE_DIR : FileUtils.getMimeType(name);
        // Names with no known type are offered as generic binary data.
        row.add(Document.COLUMN_MIME_TYPE, mimeType != null ? mimeType : "application/octet-stream");
        row.add(Document.COLUMN_FLAGS, directory ? FLAGS_FILE | Document.FLAG_DIR_SUPPORTS_CREATE : FLAGS_FILE);
        // Folders report size 0 whatever size the server lists.
        row.add(Document.COLUMN_SIZE, directory ? 0 : size);
        row.add(Document.COLUMN_LAST_MODIFIED, lastModified);
    }

    private List<DVRemoteFile> listFiles(String documentId) throws FileNotFoundException {
        final NetworkClient client = openClientFor(documentId);
        try {
            // The listing is fetched in full before the finally block closes the client, so the
            // list stays valid after the client is closed.
            return client.listFiles(getPath(documentId));
        } catch (IOException | ServiceUnavailableException e) {
            // Failures become IllegalStateException, since the provider methods can only declare
            // FileNotFoundException.
            throw new IllegalStateException("Failed to list " + documentId, e);
        } finally {
            close(client);
        }
    }

    private NetworkClient openClientFor(String documentId) throws FileNotFoundException {
        try {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // pass through instead of being wrapped.
            return openClient(getConnectionId(documentId));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to connect for " + documentId, e);
        }
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        if (RootInfo.ROOT_ID_CONNECTIONS.equals(documentId)) {
            // The connections root is a folder named by the string resource, with no date or size.
            includeFile(result, documentId, getContext().getString(R.string.net_connections), true, 0, 0);
            return result;
        }
        final String path = getPath(documentId);
        if ("/".equals(path)) {
            // A connection's top folder takes the saved connection name instead of asking the
            // server.
            try (Cursor c = queryConnection(getConnectionId(documentId))) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException("No connection for " + documentId);
                }
                includeFile(result, documentId, c.getString(c.getColumnIndex(COLUMN_NAME)), true, 0, 0);
            }
            return result;
        }
        // Any other item is found by listing its parent and matching names: "3:/pub/a.txt" lists
        // "3:/pub" and looks for "a.txt", and no match ends in FileNotFoundException.
        final String name = path.substring(path.lastIndexOf('/') + 1);
        for (DVRemoteFile file : listFiles(getConnectionId(documentId) + ":" + getParentPath(path))) {
            if (name.equals(getName(file))) {
                includeFile(result, documentId, name, file.isDirectory, file.lastModified, file.size);
                return result;
            }
        }
        throw new FileNotFoundException("Missing " + documentId);
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        if (RootInfo.ROOT_ID_CONNECTIONS.equals(parentDocumentId)) {
            try (Cursor c = mHelper.getReadableDatabase().query(TABLE_CONNECTION, null, null, null, null, null, COLUMN_ID)) {
                while (c.moveToNext()) {
                    // The children of the connections root are the saved connections themselves,
                    // each shown as a folder with id "id:/".
                    includeFile(result, c.getLong(c.getColumnIndex(COLUMN_ID)) + ":/", c.getString(c.getColumnIndex(COLUMN_NAME)), true, 0, 0);
                }
            }
        } else {
            final String prefix = getConnectionId(parentDocumentId) + ":";
            final String path = getPath(parentDocumentId);
            for (DVRemoteFile file : listFiles(parentDocumentId)) {
                final String name = getName(file);
                // Child ids are built from the parent's path and the cleaned name, so parent
                // "3:/pub" and name "a.txt" give "3:/pub/a.txt".
                includeFile(result, prefix + getChildPath(path, name), name, file.isDirectory, file.lastModified, file.size);
            }
        }
        // Registers the parent's child-documents uri so that change notifications for that uri
        // reach this cursor's observers.
        result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId));
        return result;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        final String path = getChildPath(getPath(parentDocumentId), displayName);
        final NetworkClient client = openClientFor(parentDocumentId);
        try {
            // For FTP, isDirectoryExist on the parent is evaluated first and must succeed, and
            // only then is displayName created relative to it; the other clients are given the
            // full path.
            if (Document.MIME_TYPE_DIR.equals(mimeType)) {
                // The FTP client makes the folders below its working folder
                final boolean created = client instanceof FTPNetworkClient
                        ? client.isDirectoryExist(getPath(parentDocumentId)) && client.createDirectories(displayName)
                        : client.createDirectories(path);
                if (!created) {
                    throw new IllegalStateException("Failed to create " + path);
                }
            } else {
                // A new file is made by opening an output stream and closing it at once with
                // nothing written, which leaves an empty file.
                finishTransfer(client, client.getOutputStream(path));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + path, e);
        } finally {
            close(client);
        }
        notifyChildrenChanged(parentDocumentId);
        // The returned id is the connection id, a colon and the new path, such as
        // "3:/pub/new.txt".
        return getConnectionId(parentDocumentId) + ":" + path;
    }

    /** Closes a transfer's stream and waits for the server to finish it. */
    private static void finishTransfer(NetworkClient client, java.io.Closeable stream) throws IOException {
        // A null stream means the client could not start the transfer.
        if (stream == null) {
            throw new IOException("The server refused the transfer");
        }
        // For FTP the data stream must be closed before completePendingCommand, which reads the
        // server's final reply to the transfer; a false result means the server reported a
        // failure.
        stream.close();
        if (client instanceof FTPNetworkClient && !((FTPNetworkClient) client).client.completePendingCommand()) {
            throw new IOException("The server failed the transfer: " + ((FTPNetworkClient) client).client.getReplyString());
        }
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        final String path = getPath(documentId);
        // The item stays in its folder: renaming "3:/pub/a.txt" to "b.txt" targets "/pub/b.txt"
        // and returns "3:/pub/b.txt".
        final String target = getChildPath(getParentPath(path), displayName);
        final NetworkClient client = openClientFor(documentId);
        try {
            // A false result from the client and an I/O error both end as IllegalStateException.
            if (!client.rename(path, target)) {
                throw new IllegalStateException("Failed to rename " + documentId);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to rename " + documentId, e);
        } finally {
            close(client);
        }
        final long id = getConnectionId(documentId);
        notifyChildrenChanged(id + ":" + getParentPath(path));
        return id + ":" + target;
    }

    /**
     * Deletes the remote file or folder; deleting the root of a connection forgets the connection
     * and leaves the server's files.
     */
    @Override
    public boolean deleteDocument(String documentId) throws FileNotFoundException {
        final long id = getConnectionId(documentId);
        final String path = getPath(documentId);
        // For a connection's top folder only the database row is removed, and the roots are
        // notified whether or not a row matched.
        if ("/".equals(path)) {
            final boolean deleted = mHelper.getWritableDatabase().delete(TABLE_CONNECTION, COLUMN_ID + "=?",
                    new String[]{String.valueOf(id)}) > 0;
            notifyRootsChanged();
            return deleted;
        }
        final String name = path.substring(path.lastIndexOf('/') + 1);
        // Whether the item is a folder is learned by listing its parent first, over a separate
        // connection, because folders and files are deleted by different client calls.
        boolean directory = false;
        for (DVRemoteFile file : listFiles(id + ":" + getParentPath(path))) {
            // An item missing from the listing counts as a file.
            directory |= file.isDirectory && name.equals(getName(file));
        }
        final NetworkClient client = openClientFor(documentId);
        final boolean deleted;
        try {
            if (directory) {
                client.deleteDirectory(path);
                // A folder delete that throws nothing counts as success.
                deleted = true;
            } else {
                deleted = client.deleteFile(path);
            }
        } catch (IOException | ServiceUnavailableException e) {
            throw new IllegalStateException("Failed to delete " + documentId, e);
        } finally {
            close(client);
        }
        notifyChildrenChanged(id + ":" + getParentPath(path));
        return deleted;
    }

    /**
     * The content of a remote file, read from its server as it comes; closing it ends the
     * connection. Other documents are opened by their provider.
     */
    public static InputStream openInputStream(Context context, Uri uri) throws IOException {
        if (!AUTHORITY.equals(uri.getAuthority())) {
            return context.getContentResolver().openInputStream(uri);
        }
        // The provider instance is reached through getLocalContentProvider, which returns it only
        // when the provider runs in this process, and is asked for the stream directly.
        final ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        try {
            return ((NetworkStorageProvider) client.getLocalContentProvider()).openRemoteInputStream(DocumentsContract.getDocumentId(uri));
        } finally {
            // The provider client is released at once; the returned stream holds its own server
            // connection and stays usable.
            client.release();
        }
    }

    public InputStream openRemoteInputStream(String documentId) throws IOException {
        final String path = getPath(documentId);
        final NetworkClient client = openClient(getConnectionId(documentId));
        // The client reads a file by name within its parent folder, so "/pub/a.txt" is asked for
        // as "a.txt" in "/pub".
        final InputStream in = client.getInputStream(path.substring(path.lastIndexOf('/') + 1), getParentPath(path));
        if (in == null) {
            // With no stream the client is closed here, since there will be no wrapper to close
            // it.
            close(client);
            throw new FileNotFoundException("Failed to read " + documentId);
        }
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                // Closing finishes the transfer and then disconnects, and the finally block
                // disconnects even when finishing the transfer fails.
                try {
                    finishTransfer(client, in);
                } finally {
                    NetworkStorageProvider.close(client);
                }
            }
        };
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until the end of the stream, and closes neither stream.
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Writes the file to the server in place of the document's content. */
    public void upload(String documentId, File file) throws IOException {
        final NetworkClient client = openClient(getConnectionId(documentId));
        try (InputStream in = new FileInputStream(file)) {
            // The target path is the document's own path, so the server's file is replaced by the
            // local one.
            final OutputStream out = client.getOutputStream(getPath(documentId));
            if (out == null) {
                throw new IOException("The server refused to write " + documentId);
            }
            copy(in, out);
            // finishTransfer closes out and, for FTP, waits for the server to confirm the upload.
            finishTransfer(client, out);
        } finally {
            close(client);
        }
    }

    /**
     * A copy of the remote file in the cache: read from the server first, or written to the server
     * when closed.
     */
    @Override
    public ParcelFileDescriptor openDocument(final String documentId, String mode) throws FileNotFoundException {
        final File folder = new File(getContext().getCacheDir(), "network");
        folder.mkdirs();
        // The cache file is named after the id's hash code, so repeated opens of one document
        // reuse the same cache file.
        final File file = new File(folder, String.valueOf(documentId.hashCode()));
        final int fileMode = ParcelFileDescriptor.parseMode(mode);
        try {
            // Modes without "w" download the whole file before returning; "w", "rw" and the other
            // write modes skip the download.
            if (mode.indexOf('w') < 0) {
                try (InputStream in = openRemoteInputStream(documentId); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                return ParcelFileDescriptor.open(file, fileMode);
            }
            // MODE_CREATE makes the file if it is absent. When the descriptor closes, the listener
            // runs on the upload thread: it uploads the file, notifies the parent folder, logs any
            // failure and deletes the cache file in every case.
            return ParcelFileDescriptor.open(file, fileMode | ParcelFileDescriptor.MODE_CREATE, mUploadHandler, e -> {
                try {
                    upload(documentId, file);
                    notifyChildrenChanged(getConnectionId(documentId) + ":" + getParentPath(getPath(documentId)));
                } catch (IOException ex) {
                    android.util.Log.w("NetworkStorageProvider", "Failed to upload " + documentId, ex);
                } finally {
                    file.delete();
                }
            });
        } catch (IOException e) {
            // Download and open failures become IllegalStateException, since only
            // FileNotFoundException may be declared.
            throw new IllegalStateException("Failed to open " + documentId, e);
        }
    }
}
