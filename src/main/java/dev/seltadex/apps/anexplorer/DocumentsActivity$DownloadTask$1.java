package dev.seltadex.apps.anexplorer;

import dev.seltadex.apps.anexplorer.common.ProgressCallBack;

public class DocumentsActivity$DownloadTask$1 implements ProgressCallBack {
    public final DocumentsActivity.DownloadTask this$0;

    public DocumentsActivity$DownloadTask$1(DocumentsActivity.DownloadTask downloadTask) {
        this$0 = downloadTask;
    }

    @Override
    public boolean isCancelled() {
        // Lets the transfer loop stop once the task has been cancelled.
        return this$0.isCancelled();
    }

    @Override
    public void onProgress(long count) {
        // Each byte count is paired with the task's total so progress can be shown as a fraction.
        // publishProgress hands it to the main thread.
        this$0.publishProgress(new DocumentsActivity.DownloadTask.ProgressResult[]{
                this$0.new ProgressResult(count, this$0.mTotalBytes)});
    }
}
