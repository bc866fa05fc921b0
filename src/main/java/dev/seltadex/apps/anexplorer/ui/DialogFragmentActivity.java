package dev.seltadex.apps.anexplorer.ui;

import android.os.Bundle;

import dev.seltadex.apps.anexplorer.common.BaseCommonActivity;

/**
 * An activity that only hosts a dialog: it shows the dialog on its first creation; a recreated
 * one finds the dialog restored by its fragment manager.
 */
public abstract class DialogFragmentActivity extends BaseCommonActivity {

    public abstract void showDialogFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showDialogFragment();
        }
    }
}
