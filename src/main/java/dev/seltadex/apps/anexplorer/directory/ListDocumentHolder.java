/*
 * Inflates a document row from a layout resource into the parent, without attaching it, and hands
 * the view, the click listener and the adapter environment on to DocumentHolder.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import dev.seltadex.apps.anexplorer.common.RecyclerFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * A document row inflated from the given layout, by default the gallery's list row.
 */
public class ListDocumentHolder extends DocumentHolder {
    public ListDocumentHolder(Context context, ViewGroup parent, int layout, RecyclerFragment.RecyclerItemClickListener.OnItemClickListener listener, DocumentsAdapter.Environment environment) {
        super(LayoutInflater.from(context).inflate(layout, parent, false), listener, environment);
    }

    public ListDocumentHolder(Context context, ViewGroup parent, RecyclerFragment.RecyclerItemClickListener.OnItemClickListener listener, DocumentsAdapter.Environment environment) {
        // When no layout is given, R.layout.launch_item_media is used.
        this(context, parent, R.layout.launch_item_media, listener, environment);
    }
}
