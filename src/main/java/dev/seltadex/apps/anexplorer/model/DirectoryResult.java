package dev.seltadex.apps.anexplorer.model;

import android.database.Cursor;

import java.io.Closeable;

/**
 * What a directory loader delivers: the children's cursor, or the exception that stopped it.
 */
public class DirectoryResult implements Closeable {
    public Cursor cursor;
    public Exception exception;
    public int sortOrder;

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
