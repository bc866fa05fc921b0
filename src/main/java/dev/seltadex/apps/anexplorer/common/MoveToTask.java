/*
 * Moves a batch of documents into one target directory, one at a time, and reports which ones did
 * not move. Each document goes through DocumentsContract.moveDocument with the inherited task id.
 * A null result or any thrown exception counts as a failure, and the loop carries on with the next
 * document. The returned result holds only the failed list.
 */
package dev.seltadex.apps.anexplorer.common;

import android.content.ContentResolver;
import android.content.Context;

import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public class MoveToTask extends FileOperationTask {
    public static final ThLog gDebug = ThLog.fromClass(MoveToTask.class);
    public ContentResolver mResolver;

    public MoveToTask(Context ctx, List<DocumentInfo> sourceFiles, DocumentInfo targetDir) {
        super(ctx, sourceFiles, targetDir);
        mResolver = ctx.getContentResolver();
    }

    @Override
    public DoFileOperationResult doFileOperation(List<DocumentInfo> documentInfos, DocumentInfo targetDirInfo) {
        List<DocumentInfo> failedDocumentInfos = new ArrayList<>();
        for (DocumentInfo documentInfo : documentInfos) {
            try {
                gDebug.d("Start to move to, " + documentInfo.derivedUri + "---->" + targetDirInfo.derivedUri);
                // The source parent is passed as null, so only the document URI and the target URI
                // identify the move.
                if (DocumentsContract.moveDocument(mResolver, documentInfo.derivedUri, null, targetDirInfo.derivedUri, mTaskId) == null) {
                    failedDocumentInfos.add(documentInfo);
                }
            } catch (Exception e) {
                failedDocumentInfos.add(documentInfo);
                gDebug.e("Failed to move documentInfo, documentId: " + documentInfo.documentId + ", authority: " + documentInfo.authority + ", uri: " + documentInfo.derivedUri);
            }
        }

        // An empty list means no call returned null or threw.
        DoFileOperationResult doFileOperationResult = new DoFileOperationResult();
        doFileOperationResult.failedDocumentInfos = failedDocumentInfos;
        return doFileOperationResult;
    }

}
