/*
 * Stores one sort order per folder in a SQLite table keyed by provider authority, root id and
 * document id, all three taken from the content URI's path. Every operation first turns the URI
 * into those three keys through stateArgs, which rejects any other shape. query, update and delete
 * then match exactly that row, and insert writes it with replace-on-conflict, so a second save
 * overwrites the first rather than failing. The helper is built in onCreate and opens the database
 * on first use.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * What the user chose for each folder, such as its sort order, kept under the folder's provider,
 * root and document: content://AUTHORITY/state/authority/rootId/documentId.
 */
public class RecentsProvider extends ContentProvider {
    public static final String AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.recents";
    public static final String TABLE_STATE = "state";
    public static final String COLUMN_AUTHORITY = "authority";
    public static final String COLUMN_ROOT_ID = "root_id";
    public static final String COLUMN_DOCUMENT_ID = "document_id";
    public static final String COLUMN_SORT_ORDER = "sortOrder";

    /**
     * Matches one row at most, since the three columns form the primary key; its placeholders take
     * the three values from stateArgs in that order.
     */
    private static final String WHERE_STATE = COLUMN_AUTHORITY + "=? AND " + COLUMN_ROOT_ID + "=? AND " + COLUMN_DOCUMENT_ID + "=?";

    private SQLiteOpenHelper mHelper;

    /**
     * Builds the URI that stateArgs takes apart; each value goes in as one encoded path segment,
     * so an id holding a slash still comes back whole.
     */
    public static Uri buildState(String authority, String rootId, String documentId) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(TABLE_STATE)
                .appendPath(authority).appendPath(rootId).appendPath(documentId).build();
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "recents.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite primary key is what lets insert replace an earlier row for the
                // same folder instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE_STATE + " (" + COLUMN_AUTHORITY + " TEXT, " + COLUMN_ROOT_ID + " TEXT, "
                        + COLUMN_DOCUMENT_ID + " TEXT, " + COLUMN_SORT_ORDER + " INTEGER, PRIMARY KEY ("
                        + COLUMN_AUTHORITY + ", " + COLUMN_ROOT_ID + ", " + COLUMN_DOCUMENT_ID + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] stateArgs(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        // Exactly four segments, state plus the three keys: /state/a/r/d gives {a, r, d}. Anything
        // shorter or longer is refused.
        if (segments.size() != 4 || !TABLE_STATE.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return new String[] { segments.get(1), segments.get(2), segments.get(3) };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection and sort order are ignored; the URI alone picks the row, so the
        // cursor holds at most one row.
        return mHelper.getReadableDatabase().query(TABLE_STATE, projection, WHERE_STATE, stateArgs(uri), null, null, null);
    }

    /** Saves the folder's state, replacing what was saved for it before. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String[] args = stateArgs(uri);
        // The keys are set after copying the caller's values, so keys inside the values are
        // overwritten by those from the URI.
        final ContentValues row = new ContentValues(values);
        row.put(COLUMN_AUTHORITY, args[0]);
        row.put(COLUMN_ROOT_ID, args[1]);
        row.put(COLUMN_DOCUMENT_ID, args[2]);
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE_STATE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE_STATE, WHERE_STATE, stateArgs(uri));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes only an existing row and returns 0 when the folder has no saved state yet;
        // insert is the call that creates it.
        return mHelper.getWritableDatabase().update(TABLE_STATE, values, WHERE_STATE, stateArgs(uri));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
