/*
 * Builds the custom view for a delete confirmation: a title with the file count, an optional
 * message, an optional recycle-bin checkbox and a details line. The network flag, the recycle-bin
 * setting, isRecycleBin and isSecondaryStorage decide which title and message appear. For local
 * deletes, a FileCountAndSizeAsyncTask counts the files, and the listener rewrites the details
 * line with the count and the formatted size. The view is stored in mCustomView for DialogBuilder
 * to show, and the caller reads getCheckboxState after the user confirms.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvelix.common.AsyncTaskHighPriority;

import dev.seltadex.apps.anexplorer.common.DialogBuilder;
import dev.seltadex.apps.anexplorer.directory.FileCountAndSizeAsyncTask;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;

public class DeleteConfirmDialogBuilder extends DialogBuilder{

    public CheckBox mRecycleBinCheckBox;
    public Context mContext;

    public TextView mDetails;

    /**
     * Each progress update overwrites the details line, so it always shows the latest running
     * totals; onTaskStart resets it to zero files.
     */
    public FileCountAndSizeAsyncTask.FileCountAndSizeAsyncTaskListener mFileCountAndSizeAsyncTaskListener = new FileCountAndSizeAsyncTask.FileCountAndSizeAsyncTaskListener() {
        @Override
        public void onTaskStart(String taskId) {
            mDetails.setText(mContext.getString(R.string.pa, 0, "0MB"));
        }

        @Override
        public void onTaskProgressUpdate(long fileCount, long totalFileSize) {
            String size = Formatter.formatFileSize(mContext, totalFileSize);
            mDetails.setText(mContext.getString(R.string.pa, fileCount, size));
        }

        @Override
        public void onTaskComplete() {
        }
    };

    public DeleteConfirmDialogBuilder(Activity activity, ArrayList<DocumentInfo> deleteFiles,
                                      boolean isNetworkStorage, boolean isRecycleBin, boolean isSecondaryStorage) {
        super(activity);

        this.mContext = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.fe, null);

        final TextView title = view.findViewById(R.id.s1);
        mDetails = view.findViewById(R.id.rz);
        mRecycleBinCheckBox = view.findViewById(R.id.d5);

        String titleText = null;
        final TextView messageTv = view.findViewById(R.id.s0);
        // Network deletes skip the size task. The details line instead names the first file, which
        // requires a non-empty list, using one string for a single file and another for several.
        if (isNetworkStorage) {
            titleText = activity.getString(R.string.f6, deleteFiles.size());
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(R.string.f9);

            if (deleteFiles.size() == 1) {
                mDetails.setText(activity.getString(R.string.m_, deleteFiles.get(0).displayName));
            } else {
                mDetails.setText(activity.getString(R.string.ma, deleteFiles.get(0).displayName));
            }
        } else {
            // With the setting off, only the f6 title appears. With it on, a recycle-bin source
            // adds the mb message, secondary storage adds the mc message, and any other location
            // shows the lj title with the checkbox ticked by default.
            boolean isRecycleBinEnable = SettingsActivity.getRecycleBinState(activity);
            if (isRecycleBinEnable) {
                if (isRecycleBin) {
                    titleText = activity.getString(R.string.f6, deleteFiles.size());
                    messageTv.setVisibility(View.VISIBLE);
                    messageTv.setText(activity.getString(R.string.mb));
                } else if (isSecondaryStorage) {
                    titleText = activity.getString(R.string.f6, deleteFiles.size());
                    messageTv.setVisibility(View.VISIBLE);
                    messageTv.setText(activity.getString(R.string.mc));
                } else {
                    titleText = activity.getString(R.string.lj, deleteFiles.size());
                    mRecycleBinCheckBox.setVisibility(View.VISIBLE);
                    mRecycleBinCheckBox.setChecked(true);

                    // Toggling the box swaps the title between the lj text when checked and the f6
                    // text when unchecked, each with the same count.
                    mRecycleBinCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            title.setText(mRecycleBinCheckBox.isChecked()
                                    ? activity.getString(R.string.lj, deleteFiles.size())
                                    : activity.getString(R.string.f6, deleteFiles.size()));
                        }
                    });
                }
            } else {
                titleText = activity.getString(R.string.f6, deleteFiles.size());
            }
        }

        title.setText(titleText);
        mCustomView = view;

        // The task starts in the constructor, so counting begins before the dialog is shown;
        // network deletes keep the first-file text set above.
        if (!isNetworkStorage) {
            FileCountAndSizeAsyncTask loadFileSizeTask = new FileCountAndSizeAsyncTask(activity, deleteFiles);
            loadFileSizeTask.setListener(mFileCountAndSizeAsyncTaskListener);
            AsyncTaskHighPriority.executeParallel(loadFileSizeTask, new Void[0]);
        }
    }

    /**
     * When the checkbox was never made visible, this returns whatever checked state the layout
     * gives it.
     */
    public boolean getCheckboxState() {
        return mRecycleBinCheckBox.isChecked();
    }
}
