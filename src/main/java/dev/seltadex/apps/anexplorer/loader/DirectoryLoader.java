/*
 * Loads a folder's children on a background thread and keeps the last result for redelivery.
 * loadInBackground picks the sort order, queries the provider and copies the rows into a sorted
 * MatrixCursor, then watches the copy's notification uri through mObserver. A change there makes
 * the loader load again. Errors travel inside DirectoryResult rather than being thrown. The loader
 * owns each result it holds and closes it when it is replaced, cancelled or reset.
 */
package dev.seltadex.apps.anexplorer.loader;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dev.seltadex.apps.anexplorer.BaseActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.RecentsProvider;

/**
 * Loads a folder's children, sorted: by the order the user chose, else the one saved for the
 * folder, else by name; folders come first. Each row gets the column of its provider's authority.
 */
public class DirectoryLoader extends AsyncTaskLoader<DirectoryResult> {
    /**
     * For dates and sizes the plain constant is descending (newest or largest first) and _ASC is
     * ascending. For names and types the plain constant is ascending and _DESC is reversed.
     */
    public static final int SORT_ORDER_DISPLAY_NAME = 1;
    public static final int SORT_ORDER_DISPLAY_NAME_DESC = 2;
    public static final int SORT_ORDER_LAST_MODIFIED = 3;
    public static final int SORT_ORDER_LAST_MODIFIED_ASC = 4;
    public static final int SORT_ORDER_TYPE = 5;
    public static final int SORT_ORDER_TYPE_DESC = 6;
    public static final int SORT_ORDER_SIZE = 7;
    public static final int SORT_ORDER_SIZE_ASC = 8;

    private final RootInfo mRoot;
    private final DocumentInfo mDoc;
    private final Uri mUri;
    private final BaseActivity.State mState;
    /**
     * The observer is registered on every delivered cursor; a change there marks the content
     * changed and starts a new load.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    /**
     * The result last handed to deliverResult, closed when a newer one replaces it or on reset.
     */
    private DirectoryResult mResult;

    public DirectoryLoader(Context context, int type, RootInfo root, DocumentInfo doc, Uri contentsUri) {
        super(context);
        mRoot = root;
        mDoc = doc;
        mUri = contentsUri;
        // The loader keeps only the application context, so the activity's state is taken now.
        mState = context instanceof BaseActivity ? ((BaseActivity) context).getDisplayState() : null;
    }

    @Override
    public DirectoryResult loadInBackground() {
        // Any failure is stored in result.exception, so the caller always gets a result and can
        // show the error.
        final DirectoryResult result = new DirectoryResult();
        final BaseActivity.State state = mState;
        result.sortOrder = getSortOrder(state);
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            // The client is released in the finally block whether or not the query succeeds.
            client = DocumentsApplication.acquireUnstableProviderOrThrow(getContext().getContentResolver(), mUri.getAuthority());
            cursor = client.query(mUri, null, null, null, null);
            if (cursor == null) {
                throw new IllegalStateException("No cursor for " + mUri);
            }
            // sort copies every value, so closing the provider's cursor in finally leaves the
            // result usable. With no state, hidden files are left out.
            result.cursor = sort(cursor, result.sortOrder, state != null && state.showHiddenFiles);
        } catch (Exception e) {
            result.exception = e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }
        // The cursor is null only when loading failed; a null result has no observer to register.
        if (result.cursor != null) {
            result.cursor.setNotificationUri(getContext().getContentResolver(), mUri);
            result.cursor.registerContentObserver(mObserver);
        }
        return result;
    }

    /**
     * A value of 0 means "not chosen" at each level. With userSortOrder 0 and a saved 3, the
     * folder sorts by newest first. With neither, it sorts by name.
     */
    private int getSortOrder(BaseActivity.State state) {
        if (state != null && state.userSortOrder != 0) {
            return state.userSortOrder;
        }
        if (mRoot != null && mDoc != null) {
            try (Cursor saved = getContext().getContentResolver().query(
                    RecentsProvider.buildState(mRoot.authority, mRoot.rootId, mDoc.documentId), null, null, null, null)) {
                if (saved != null && saved.moveToFirst()) {
                    final int sortOrder = DocumentInfo.getCursorInt(saved, RecentsProvider.COLUMN_SORT_ORDER);
                    if (sortOrder != 0) {
                        return sortOrder;
                    }
                }
            }
        }
        return SORT_ORDER_DISPLAY_NAME;
    }

    /** A copy of the rows, hidden files left out unless shown, in the sort order. */
    private Cursor sort(Cursor cursor, final int sortOrder, boolean showHiddenFiles) {
        // The authority goes last, after the provider's columns: five provider columns give six,
        // with the authority at index 5.
        final String[] columns = cursor.getColumnNames();
        final String[] outColumns = new String[columns.length + 1];
        System.arraycopy(columns, 0, outColumns, 0, columns.length);
        outColumns[columns.length] = DocumentsContract.COLUMN_AUTHORITY;

        final List<Object[]> rows = new ArrayList<>();
        final List<DocumentInfo> docs = new ArrayList<>();
        final String authority = mUri.getAuthority();
        while (cursor.moveToNext()) {
            final DocumentInfo doc = DocumentInfo.fromCursor(cursor, authority);
            // A name starting with a dot counts as hidden; a row with no name is always kept.
            if (!showHiddenFiles && doc.displayName != null && doc.displayName.startsWith(".")) {
                continue;
            }
            final Object[] row = new Object[outColumns.length];
            for (int i = 0; i < columns.length; i++) {
                // Values are copied with their own types so the MatrixCursor reports the same
                // types as the provider did.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = cursor.getBlob(i);
                        break;
                    default:
                        row[i] = cursor.getString(i);
                }
            }
            row[columns.length] = authority;
            rows.add(row);
            docs.add(doc);
        }
        // Indexes are sorted instead of rows, so each row stays paired with its DocumentInfo.
        // Collections.sort is stable, so equal documents keep the provider's order.
        final List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return compareDocuments(docs.get(a), docs.get(b), sortOrder);
            }
        });
        final MatrixCursor sorted = new MatrixCursor(outColumns, rows.size());
        for (int index : order) {
            sorted.addRow(rows.get(index));
        }
        return sorted;
    }

    /**
     * Folders always come before files, even in the descending orders. Ties in date or size fall
     * back to ascending name. For TYPE, "a.PNG" comes before "b.txt" because "png" is less than
     * "txt" when case is ignored; TYPE_DESC negates the whole result, name tie-break included.
     */
    static int compareDocuments(DocumentInfo a, DocumentInfo b, int sortOrder) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        final int byName = compareStrings(a.displayName, b.displayName);
        switch (sortOrder) {
            case SORT_ORDER_DISPLAY_NAME_DESC:
                return -byName;
            case SORT_ORDER_LAST_MODIFIED:
                return a.lastModified != b.lastModified ? Long.compare(b.lastModified, a.lastModified) : byName;
            case SORT_ORDER_LAST_MODIFIED_ASC:
                return a.lastModified != b.lastModified ? Long.compare(a.lastModified, b.lastModified) : byName;
            case SORT_ORDER_TYPE:
            case SORT_ORDER_TYPE_DESC: {
                final int byType = compareStrings(extensionOf(a), extensionOf(b));
                final int result = byType != 0 ? byType : byName;
                return sortOrder == SORT_ORDER_TYPE ? result : -result;
            }
            case SORT_ORDER_SIZE:
                return a.size != b.size ? Long.compare(b.size, a.size) : byName;
            case SORT_ORDER_SIZE_ASC:
                return a.size != b.size ? Long.compare(a.size, b.size) : byName;
            default:
                return byName;
        }
    }

    /**
     * "a.tar.gz" gives "gz". ".nomedia" and "readme" give "", because a dot at index 0 does not
     * start an extension.
     */
    private static String extensionOf(DocumentInfo doc) {
        final String name = doc.displayName != null ? doc.displayName : "";
        final int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * A null name compares as "", so it sorts before every other name.
     */
    private static int compareStrings(String a, String b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a != null ? a : "", b != null ? b : "");
    }

    @Override
    public void deliverResult(DirectoryResult result) {
        // A result that arrives after reset has no owner, so it is closed at once.
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        final DirectoryResult oldResult = mResult;
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old result is closed only after the new one is delivered, so the consumer has
        // switched away from it first. The identity check matters when onStartLoading redelivers
        // mResult itself.
        if (oldResult != null && oldResult != result) {
            oldResult.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // The kept result shows at once. A new load runs only if the content changed while
        // stopped, or if nothing has been loaded yet.
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // A load stopped here ends in onCanceled, which closes its result.
        cancelLoad();
    }

    @Override
    public void onCanceled(DirectoryResult result) {
        if (result != null) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mResult != null) {
            mResult.close();
        }
        mResult = null;
    }
}
