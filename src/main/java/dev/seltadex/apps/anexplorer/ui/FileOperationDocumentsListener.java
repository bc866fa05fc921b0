/*
 * Routes row taps into the fragment's navigation. Taps are ignored while a load runs. A tapped
 * directory becomes current, is pushed onto the stack and is listed; taps on files do nothing.
 */
package dev.seltadex.apps.anexplorer.ui;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

public class FileOperationDocumentsListener implements FileOperationDialogFragment.DocumentsAdapter.DocumentsAdapterListener {
    public final FileOperationDialogFragment fragment;

    public FileOperationDocumentsListener(FileOperationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(int position, DocumentInfo documentInfo) {
        if (!fragment.mIsClickable) {
            return;
        }

        if (documentInfo.isDirectory()) {
            fragment.mCurrentDocumentInfo = documentInfo;
            fragment.mDocumentStack.push(fragment.mCurrentDocumentInfo);
            fragment.restartLoader();
        }
    }
}
