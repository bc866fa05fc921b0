package dev.seltadex.apps.anexplorer.common;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.business.ManagedAsyncTask;

import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.File;
import java.util.List;

/**
 * Runs one operation on documents into a target folder off the main thread. The listener is told
 * the task id at the start and the outcome at the end; the owner counts the processed files and
 * reports them against mTotalFileCount, the files found under the sources before the run.
 */
public abstract class FileOperationTask extends ManagedAsyncTask<Void, Void, FileOperationTask.FileOperationResult> {
    public final Context mAppContext;
    public final List<DocumentInfo> mSourceDocumentInfos;
    public final DocumentInfo mTargetDocumentInfo;
    public FileOperationTaskListener mFileOperationTaskListener;
    public long mProcessedCount;
    public long mTotalFileCount;

    public FileOperationTask(Context context, List<DocumentInfo> sourceDocumentInfos, DocumentInfo targetDocumentInfo) {
        mAppContext = context.getApplicationContext();
        mSourceDocumentInfos = sourceDocumentInfos;
        mTargetDocumentInfo = targetDocumentInfo;
    }

    public abstract DoFileOperationResult doFileOperation(List<DocumentInfo> documentInfos, DocumentInfo targetDocumentInfo);

    @Override
    public void onPreRun() {
        if (mFileOperationTaskListener != null) {
            mFileOperationTaskListener.onFileOperationTaskStart(mTaskId);
        }
    }

    @Override
    public FileOperationResult runInBackground(Void... params) {
        // Documents without a local path count as one file each.
        long total = 0;
        for (DocumentInfo documentInfo : mSourceDocumentInfos) {
            total += TextUtils.isEmpty(documentInfo.path) ? 1 : Utils.getDirectoryFileCount(new File(documentInfo.path));
        }
        mTotalFileCount = total;

        final DoFileOperationResult doResult = doFileOperation(mSourceDocumentInfos, mTargetDocumentInfo);
        final FileOperationResult result = new FileOperationResult();
        result.succeed = doResult.failedDocumentInfos == null || doResult.failedDocumentInfos.isEmpty();
        return result;
    }

    @Override
    public void onPostRun(FileOperationResult result) {
        if (mFileOperationTaskListener != null) {
            mFileOperationTaskListener.onFileOperationTaskDone(result);
        }
    }

    public static class DoFileOperationResult {
        public List<DocumentInfo> failedDocumentInfos;
    }

    public static class FileOperationResult {
        public boolean succeed;
    }

    public interface FileOperationTaskListener {
        void onFileOperationTaskStart(String taskId);

        void onUpdateProgress(long processedFileCount, long totalFileCount);

        void onFileOperationTaskDone(FileOperationResult fileOperationResult);
    }
}
