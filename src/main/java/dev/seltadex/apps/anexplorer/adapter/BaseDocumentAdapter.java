package dev.seltadex.apps.anexplorer.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the document list adapters: in edit mode the rows show their selection.
 */
public abstract class BaseDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean mEditMode;

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }
}
