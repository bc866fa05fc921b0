/*
 * Shows a directory-chooser dialog switched into file-choosing mode and turns its callbacks into
 * this activity's result. A picked file comes back as RESULT_OK with the document under
 * "selected_file", and a clear request comes back as RESULT_OK with "clear_click" set to true.
 * Cancel and dialog failure just finish, leaving the default canceled result.
 */
package dev.seltadex.apps.anexplorer;

import android.content.Intent;
import android.os.Bundle;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentStack;
import dev.seltadex.apps.anexplorer.ui.ChooseDirectoryDialogFragment;
import dev.seltadex.apps.anexplorer.ui.DialogFragmentActivity;

public class ChooseFileDialogActivity extends DialogFragmentActivity implements
        ChooseDirectoryDialogFragment.ChooseDirectoryListener {

    @Override
    public void showDialogFragment() {
        ChooseDirectoryDialogFragment chooseFileDialogFragment = new ChooseDirectoryDialogFragment();
        Bundle args = new Bundle();
        // The "choose_file" flag goes into the arguments before the fragment is shown so that it
        // opens in file mode.
        args.putBoolean("choose_file", true);
        chooseFileDialogFragment.setArguments(args);
        chooseFileDialogFragment.showSafely(this, "ChooseDirectoryDialogFragment");
    }

    @Override
    public void onChooseFile(DocumentInfo target) {
        Intent intent = new Intent();
        intent.putExtra("selected_file", target);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onChooseDirectory(DocumentInfo parent, DocumentStack pendingStackToSet) {

    }

    @Override
    public void onCreateChooseDirectoryDialogFailed() {
        finish();
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onClearClick() {
        Intent intent = new Intent();
        intent.putExtra("clear_click", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
