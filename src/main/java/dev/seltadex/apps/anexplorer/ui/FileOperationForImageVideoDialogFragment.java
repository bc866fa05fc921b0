package dev.seltadex.apps.anexplorer.ui;

import android.os.Bundle;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.util.ArrayList;

/**
 * Copying (action 1) or moving (action 2) images (file type 1) or videos (file type 2) of the
 * gallery to a chosen folder: the same folder picker and task as for any documents.
 */
public class FileOperationForImageVideoDialogFragment extends FileOperationDialogFragment {
    public static FileOperationForImageVideoDialogFragment newInstance(int action, int fileType, ArrayList<DocumentInfo> selectedDocuments) {
        final FileOperationForImageVideoDialogFragment fragment = new FileOperationForImageVideoDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("action", action);
        args.putInt("file_type", fileType);
        args.putParcelableArrayList("selected_document", selectedDocuments);
        fragment.setArguments(args);
        return fragment;
    }
}
