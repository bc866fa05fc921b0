/*
 * Builds a ListDocumentHolder over a different layout resource, passing the click listener and
 * environment through unchanged, so binding and clicks behave as in the superclass.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.view.ViewGroup;

import dev.seltadex.apps.anexplorer.common.RecyclerFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

public class GridDocumentHolder extends ListDocumentHolder {
	public GridDocumentHolder(Context context, ViewGroup parent, RecyclerFragment.RecyclerItemClickListener.OnItemClickListener listener, DocumentsAdapter.Environment environment) {
		super(context, parent, R.layout.cl, listener, environment);
	}
}
