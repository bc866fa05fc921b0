/*
 * Stores folder bookmarks in a one-table SQLite database and serves them through the
 * ContentProvider calls, each working on the bookmark table whatever the request URI's path. Query
 * registers the request URI for change notifications, and insert and delete notify that URI.
 * ExternalStorageProvider.queryRoots reads this table through buildBookmark to add a root per
 * bookmarked folder.
 */
package dev.seltadex.apps.anexplorer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The user's bookmarks of folders: their path, title and root id.
 */
public class ExplorerProvider extends ContentProvider {
    public static final String AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.explorer";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ROOT_ID = "root_id";

    private SQLiteOpenHelper mHelper;

    public static Uri buildBookmark() {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(TABLE_BOOKMARK).build();
    }

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade, so raising the version without adding upgrade steps
        // leaves the old table as it is.
        mHelper = new SQLiteOpenHelper(getContext(), "explorer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE path is what lets insert replace an existing bookmark of the same
                // folder.
                db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_PATH + " TEXT UNIQUE, " + COLUMN_TITLE + " TEXT, " + COLUMN_ROOT_ID + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection, arguments and sort order come straight from the caller.
        final Cursor cursor = mHelper.getReadableDatabase().query(TABLE_BOOKMARK, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Adds a bookmark; a folder already bookmarked gets its title and root id replaced. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the row with the same path and inserts a new one, so a re-added
        // bookmark gets a new _id; -1 means the insert failed.
        final long id = mHelper.getWritableDatabase().insertWithOnConflict(TABLE_BOOKMARK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
        // The row URI is the request URI with the new id appended, such as …/bookmark/5.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = mHelper.getWritableDatabase().delete(TABLE_BOOKMARK, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE_BOOKMARK, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
