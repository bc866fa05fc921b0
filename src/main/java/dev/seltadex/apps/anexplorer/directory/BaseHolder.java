package dev.seltadex.apps.anexplorer.directory;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a document list: a document bound from a cursor row, or a message footer.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void setData(boolean editMode, Cursor cursor, int position) {
    }

    public void setData(String message, int icon) {
    }
}
