package dev.seltadex.apps.anexplorer;

import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import dev.seltadex.apps.anexplorer.common.ProgressDialogListenerAdapter;

public class DocumentsActivity$11$1 extends ProgressDialogListenerAdapter {
    public final DocumentsActivity$11 this$1;

    public DocumentsActivity$11$1(DocumentsActivity$11 outer) {
        super();
        this$1 = outer;
    }

    @Override
    public void onProgressCancelButtonClick(ProgressDialogFragment progressDialogFragment) {
        // Record that the user asked to cancel, then stop the download task; cancel(true) may
        // interrupt its running thread.
        this$1.mIsCancelled = true;
        this$1.this$0.mDownloadTask.cancel(true);
    }
}
