/*
 * Lets progress dialog fragments look up their listener by dialog tag and ask whether a named task
 * is running. Subclasses fill the listener map, and task state comes from the task manager's weak
 * references.
 */
package com.welvelix.common.ui.activity;

import android.os.AsyncTask;

import com.welvelix.common.business.ManagedAsyncTask;
import com.welvelix.common.business.ManagedTask;
import com.welvelix.common.business.TaskManager;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class WithProgressDialogActivity extends BaseActivity
        implements ProgressDialogFragment.ProgressDialogBinder {

    public Map<String, ProgressDialogFragment.ProgressDialogListener> mProgressDialogListeners = new HashMap<>();

    @Override
    public ProgressDialogFragment.ProgressDialogListener getProgressDialogListener(String dialogTag) {
        // An unregistered tag gives null.
        return mProgressDialogListeners.get(dialogTag);
    }

    @Override
    public boolean isTaskPerforming(String taskName) {
        WeakReference<ManagedTask> taskReference = TaskManager.getInstance().mManagedTasks.get(taskName);
        // Read once: the collector may clear the reference between two get() calls.
        ManagedTask task = taskReference != null ? taskReference.get() : null;
        // A missing, collected, pending or finished task gives false; the cast expects the stored
        // task to be a ManagedAsyncTask.
        return task != null && ((ManagedAsyncTask) task).getStatus() == AsyncTask.Status.RUNNING;
    }
}
