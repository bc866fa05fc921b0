/*
 * Copies each given document into a destination folder with DocumentsContract.copyDocument and
 * collects the ones whose copy threw. The resolver comes from the Context at construction, and
 * mTaskId from FileOperationTask goes with every copy call.
 */
package dev.seltadex.apps.anexplorer.common;

import android.content.ContentResolver;
import android.content.Context;

import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public class CopyToTask extends FileOperationTask {
    public static final ThLog gDebug = ThLog.fromClass(CopyToTask.class);
    public ContentResolver mResolver;

    public CopyToTask(Context context, List<DocumentInfo> documentInfos, DocumentInfo dst) {
        super(context, documentInfos, dst);
        mResolver = context.getContentResolver();
    }

    @Override
    public DoFileOperationResult doFileOperation(List<DocumentInfo> documentInfos, DocumentInfo dst) {
        List<DocumentInfo> failedDocuments = new ArrayList<>();
        // A failed copy is logged and recorded without stopping the loop, so later documents are
        // still tried; an empty input list gives an empty failure list.
        for (DocumentInfo documentInfo : documentInfos) {
            try {
                DocumentsContract.copyDocument(mResolver, documentInfo.derivedUri, dst.derivedUri, mTaskId);
            } catch (Exception e) {
                failedDocuments.add(documentInfo);
                gDebug.e("Failed to copy documentInfo, documentId: " + documentInfo.documentId
                        + ", authority: " + documentInfo.authority + ", uri: " + documentInfo.derivedUri);
            }
        }

        // Only failedDocumentInfos is filled in; with three inputs and one failure, it holds that
        // one document.
        DoFileOperationResult result = new DoFileOperationResult();
        result.failedDocumentInfos = failedDocuments;
        return result;
    }
}
