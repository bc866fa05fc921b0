/*
 * No-op ProgressDialogListener, so subclasses override only the dialog events they need; every
 * callback here does nothing.
 */
package dev.seltadex.apps.anexplorer.common;

import com.welvelix.common.ui.dialog.ProgressDialogFragment;

public class ProgressDialogListenerAdapter implements ProgressDialogFragment.ProgressDialogListener {

    @Override
    public void onProgressCancelButtonClick(ProgressDialogFragment progressDialogFragment) {

    }

    @Override
    public void onProgressLinkButtonClick(ProgressDialogFragment progressDialogFragment, String linkTag) {

    }

    @Override
    public void onProgressDismiss(ProgressDialogFragment progressDialogFragment) {

    }

    @Override
    public String getId() {
        // Returns null, so listeners built on this adapter have no id unless they override getId.
        return null;
    }

}
