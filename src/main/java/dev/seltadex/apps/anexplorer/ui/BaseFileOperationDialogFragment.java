/*
 * Helpers for copy and move dialogs, where one integer action code picks both the background task
 * and every user-facing string. Each method switches on the same two codes and throws
 * IllegalArgumentException for any other, so callers pass one action to getFileOperationTask and
 * to the text getters to keep the title, progress text and result toasts matched to the task. The
 * SD card check hands off to the application-wide SAF manager.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;

import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.CopyToTask;
import dev.seltadex.apps.anexplorer.common.FileOperationTask;
import dev.seltadex.apps.anexplorer.common.MoveToTask;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.List;

// Actions: 1 = copy, 2 = move
public class BaseFileOperationDialogFragment extends ThinkDialogFragment {
    /**
     * Asks the shared SAF manager whether writing to this path still needs a permission grant,
     * using the fragment's current context.
     */
    public boolean shouldRequestSDCardPermission(String path) {
        return DocumentsApplication.getSAFManager(getContext()).needToRequestWritePermission(path);
    }
    
    /**
     * Only builds the task and does not start it; the same source list and target directory go to
     * either task type.
     */
    public FileOperationTask getFileOperationTask(int action, List<DocumentInfo> srcList, DocumentInfo targetDirInfo, Context context) {
        switch (action) {
            case 1:
                return new CopyToTask(context, srcList, targetDirInfo);
            case 2:
                return new MoveToTask(context, srcList, targetDirInfo);
            default:
                // An unknown code fails at once here, so a caller never gets back a null task.
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    /**
     * This and the string getters below resolve through the context that is passed in, not the
     * fragment's own, so they can run before the fragment is attached.
     */
    public String getTitle(int action, Context context) {
        switch (action) {
            case 1:
                return context.getString(R.string.el);
            case 2:
                return context.getString(R.string.li);
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    public String getProgressMessage(int action, Context context) {
        switch (action) {
            case 1:
                return context.getString(R.string.em);
            case 2:
                return context.getString(R.string.lk);
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    public String getFailedToast(int action, Context context) {
        switch (action) {
            case 1:
                return context.getString(R.string.ej);
            case 2:
                return context.getString(R.string.lf);
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    public String getSucceedToast(int action, Context context) {
        switch (action) {
            case 1:
                return context.getString(R.string.ek);
            case 2:
                return context.getString(R.string.lh);
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }
}
