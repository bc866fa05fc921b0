package dev.seltadex.apps.anexplorer.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;

import java.io.File;

/**
 * Writing to a secondary volume (an SD card, a USB drive) goes through the storage access
 * framework: the user grants the app a tree of the volume once, and documents below are reached
 * through that grant. A document id of such a volume is "secondary", the volume's uuid, a colon
 * and the path below the volume.
 */
public class SAFManager {
    public static final ThLog gDebug = ThLog.createCommonLogger("SAFManager");

    /**
     * The request code of the grant; the activity that gets the result keeps the granted tree
     * with takePersistableUriPermission.
     */
    public static final int ADD_STORAGE_REQUEST_CODE = 4010;

    private static final String STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    private final Context mContext;

    public SAFManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Whether writing the document needs the user to grant its volume first: on a secondary
     * volume without a granted tree.
     */
    public boolean needToRequestWritePermission(String documentId) {
        final String uuid = getVolumeUuid(documentId);
        return Utils.hasLollipop() && uuid != null && getGrantedTree(uuid) == null;
    }

    /**
     * The document of a folder at file: the file itself where the app can write it, else the
     * document of the granted tree.
     */
    public DocumentFile getDocumentFile(Uri uri, File file) {
        if (file.canWrite()) {
            return DocumentFile.fromFile(file);
        }
        return getDocumentFile(uri);
    }

    /**
     * The document of a secondary volume's document uri, found below the granted tree; null
     * without a grant or for a document of no volume.
     */
    public DocumentFile getDocumentFile(Uri uri) {
        final String documentId;
        try {
            documentId = DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            gDebug.e("Not a document uri: " + uri, e);
            return null;
        }
        final String uuid = getVolumeUuid(documentId);
        final Uri tree = uuid != null ? getGrantedTree(uuid) : null;
        if (tree == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(mContext, tree);
        for (String name : documentId.substring(documentId.indexOf(':') + 1).split("/")) {
            if (document == null || TextUtils.isEmpty(name)) {
                continue;
            }
            document = document.findFile(name);
        }
        return document;
    }

    /**
     * Asks the user to grant the volume that holds the document.
     */
    public static void takeCardUriPermission(Activity activity, RootInfo root, DocumentInfo doc) {
        Intent intent = null;
        final String path = doc != null && !TextUtils.isEmpty(doc.path) ? doc.path
                : root != null ? root.path : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && path != null) {
            final StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            final android.os.storage.StorageVolume volume = storageManager.getStorageVolume(new File(path));
            if (volume != null) {
                intent = volume.createOpenDocumentTreeIntent();
            }
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        activity.startActivityForResult(intent, ADD_STORAGE_REQUEST_CODE);
    }

    private static String getVolumeUuid(String documentId) {
        final String prefix = RootInfo.ROOT_ID_SECONDARY;
        if (documentId == null || !documentId.startsWith(prefix) || documentId.indexOf(':') < 0) {
            return null;
        }
        return documentId.substring(prefix.length(), documentId.indexOf(':'));
    }

    /**
     * The tree of the volume, "uuid:", that the user granted for writing, or null.
     */
    private Uri getGrantedTree(String uuid) {
        final Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri(STORAGE_AUTHORITY, uuid + ":");
        for (UriPermission permission : mContext.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && tree.equals(permission.getUri())) {
                return tree;
            }
        }
        return null;
    }
}
