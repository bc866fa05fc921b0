/*
 * Exposes installed packages as documents under two roots, user apps and system apps, each listing
 * the packages whose system flag matches it. Each row carries the app label, the package name as
 * summary, the APK's path and size, and only the copy and thumbnail flags. Document ids look like
 * "user_apps:" for a root folder and "user_apps:com.example" for an app, and getPackage resolves
 * the part after the colon through PackageManager. Copying an app writes its APK file into the
 * target folder, which is how a backup is made.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dev.seltadex.apps.anexplorer.common.CallBack;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Document;
import dev.seltadex.apps.anexplorer.model.DocumentsContract.Root;
import dev.seltadex.apps.anexplorer.model.RootInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The apps installed on this device, each an APK that can be backed up by copying it. Document
 * ids are the root id, a colon and the package name, such as "user_apps:com.example".
 */
public class AppsProvider extends StorageProvider {
    public static final String AUTHORITY = RootInfo.APPS_AUTHORITY;
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    /**
     * Takes everything after the first colon; an id with no colon comes back whole, since indexOf
     * gives -1 and substring starts at 0.
     */
    public static String getPackageForDocId(String documentId) {
        return documentId.substring(documentId.indexOf(':') + 1);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // A null projection means all default root columns.
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        addRoot(result, RootInfo.ROOT_ID_USER_APPS, R.string.fe_root_user_apps);
        addRoot(result, RootInfo.ROOT_ID_SYSTEM_APPS, R.string.fe_root_system_apps);
        return result;
    }

    private void addRoot(MatrixCursor result, String rootId, int titleRes) {
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, rootId);
        // Both roots carry only the local-only bit, with no create, recents or search bit.
        row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
        row.add(Root.COLUMN_TITLE, getContext().getString(titleRes));
        // The root folder document is the root id plus a colon, such as "system_apps:", which
        // queryDocument recognises by its trailing colon.
        row.add(Root.COLUMN_DOCUMENT_ID, rootId + ':');
    }

    private static boolean isSystem(PackageInfo info) {
        // A package without ApplicationInfo counts as a user app.
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private void includePackage(MatrixCursor result, String rootId, PackageInfo info) {
        final PackageManager pm = getContext().getPackageManager();
        // Without a source dir the size is 0 and the path column is null.
        final String sourceDir = info.applicationInfo != null ? info.applicationInfo.sourceDir : null;
        final File apk = sourceDir != null ? new File(sourceDir) : null;
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, rootId + ':' + info.packageName);
        // Falls back to the package name when there is no ApplicationInfo to take a label from.
        row.add(Document.COLUMN_DISPLAY_NAME, info.applicationInfo != null ? String.valueOf(pm.getApplicationLabel(info.applicationInfo)) : info.packageName);
        row.add(Document.COLUMN_MIME_TYPE, APK_MIME_TYPE);
        row.add(Document.COLUMN_SUMMARY, info.packageName);
        // No write, delete, rename or move bits are set on app rows.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_COPY | Document.FLAG_SUPPORTS_THUMBNAIL);
        row.add(Document.COLUMN_LAST_MODIFIED, info.lastUpdateTime);
        row.add(Document.COLUMN_SIZE, apk != null ? apk.length() : 0);
        row.add(Document.COLUMN_PATH, sourceDir);
    }

    /**
     * Looks the package up with flags 0; an unknown package becomes FileNotFoundException, the
     * error the document calls declare.
     */
    private PackageInfo getPackage(String documentId) throws FileNotFoundException {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageForDocId(documentId), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No app for " + documentId);
        }
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // For "user_apps:com.example" the root id is "user_apps".
        final String rootId = documentId.substring(0, documentId.indexOf(':'));
        // A trailing colon marks a root folder, answered as a directory named by its root id
        // without asking PackageManager.
        if (documentId.endsWith(":")) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(Document.COLUMN_DISPLAY_NAME, rootId);
        } else {
            includePackage(result, rootId, getPackage(documentId));
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        final String rootId = parentDocumentId.substring(0, parentDocumentId.indexOf(':'));
        // Any root id other than system apps lists the packages whose system flag is clear.
        final boolean system = RootInfo.ROOT_ID_SYSTEM_APPS.equals(rootId);
        // Lists every installed package with flags 0 on each query and filters them here.
        for (PackageInfo info : getContext().getPackageManager().getInstalledPackages(0)) {
            if (isSystem(info) == system) {
                includePackage(result, rootId, info);
            }
        }
        return result;
    }

    /** Backs the app up: its APK is copied into the folder, named after the app and its version. */
    @Override
    public String copyDocument(String documentId, Uri targetParentUri, final String taskId) throws FileNotFoundException {
        // Resolves the app first, so an uninstalled package fails with FileNotFoundException
        // before any file is touched.
        final PackageInfo info = getPackage(documentId);
        final File apk = new File(info.applicationInfo.sourceDir);
        final String label = String.valueOf(getContext().getPackageManager().getApplicationLabel(info.applicationInfo));
        // The candidate name is label, underscore, versionName and .apk, such as "Notes_1.2.apk",
        // passed through getNewNameIfExists; the file returned is the one written.
        final File target = EZFileUtils.getNewNameIfExists(new File(getTargetFolder(targetParentUri),
                label + "_" + info.versionName + ".apk"));
        final List<String> failed = new ArrayList<>();
        try {
            // The callback reports the task with taskId as cancelled so the copy can stop; failed
            // is inspected afterwards.
            FEUtil.doCopyFile(apk, target, null, failed, new CallBack() {
                @Override
                public boolean isCancelled() {
                    return isTaskCancelled(taskId);
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("Failed to back up " + info.packageName, e);
        }
        // Besides an exception, a non-empty failed list or a missing target file also counts as a
        // failed backup.
        if (!failed.isEmpty() || !target.exists()) {
            throw new IllegalStateException("Failed to back up " + info.packageName);
        }
        // Returns the backup's absolute file path, not a document id.
        return target.getAbsolutePath();
    }
}
