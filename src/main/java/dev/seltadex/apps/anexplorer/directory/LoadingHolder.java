package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Footer row shown while a provider is still loading more documents.
 */
public class LoadingHolder extends BaseHolder {
    public LoadingHolder(DocumentsAdapter.Environment environment, Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.launch_item_loading, parent, false));
    }
}
