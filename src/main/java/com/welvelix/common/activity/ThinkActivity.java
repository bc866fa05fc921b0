/*
 * Base activity that registers itself with ThinkActivityManager while alive and defers work that
 * needs a resumed activity. onRetainCustomNonConfigurationInstance packs still-running
 * BaseAsyncTask objects and a subclass object into a TempObject. After a configuration change,
 * onRestoreInstanceState unpacks it and hands each task this new instance. Runnables queued while
 * paused and dialog tags saved in the Bundle are drained in onResume. Each runnable is posted to a
 * Handler, and each tagged dialog is dismissed.
 */
package com.welvelix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.welvelix.common.BaseAsyncTask;
import com.welvelix.common.IAsyncTaskRetainable;
import com.welvelix.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ThinkActivity extends AppCompatActivity implements IAsyncTaskRetainable {
    /**
     * Tasks keyed by name. Only those whose status is RUNNING survive a filter pass.
     */
    public HashMap<String, BaseAsyncTask<?, ?, ?>> mRunningAsyncTaskHashMap = new HashMap<>();
    /**
     * Work queued by delayExecuteUntilResume. Entries leave the list only when their posted
     * runnable finds the activity resumed.
     */
    public List<OnActivityResultParams> mOnActivityResultParamsList;
    /**
     * Tags of dialogs to dismiss on the next resume. The list is saved in and restored from the
     * Bundle so it outlives recreation.
     */
    public ArrayList<String> mToBeDismissedDialogFragments;
    public boolean mIsPaused = false;
    public boolean mIsDestroyed = false;

    public boolean mPendingRecreate = false;

    public ThinkActivity() {
        mToBeDismissedDialogFragments = new ArrayList<>();
        mOnActivityResultParamsList = new ArrayList<>();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        newBase = CommonUtils.attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    public Object onRetainCustomObject() {
        return null;
    }

    public boolean isPaused() {
        return this.mIsPaused;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mIsDestroyed = false;
        // Paired with the removal in onDestroy, so the manager's set holds only activities created
        // and not yet destroyed.
        ThinkActivityManager.getInstance().mActivities.add(this);
    }

    @Override
    public boolean isDestroyed() {
        int i = Build.VERSION.SDK_INT;
        return super.isDestroyed();
    }

    @Override
    public void onDestroy() {
        ThinkActivityManager.getInstance().mActivities.remove(this);
        this.mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // This is whatever onRetainCustomNonConfigurationInstance returned before a configuration
        // change. It is null on a fresh start, or when nothing was retained.
        TempObject tempObject = (TempObject) getLastCustomNonConfigurationInstance();
        if (tempObject != null) {
            this.mRunningAsyncTaskHashMap = tempObject.runningAsyncTaskHashMap;
            // Tasks that finished while no activity was attached are dropped before rebinding.
            filterFinishedAsyncTask();
            for (String key : this.mRunningAsyncTaskHashMap.keySet()) {
                this.mRunningAsyncTaskHashMap.get(key).changeActivity(this);
            }
        }
        // Null when the key is absent, which onResume tolerates through its null check.
        this.mToBeDismissedDialogFragments = bundle.getStringArrayList("ToBeDismissedDialogFragment");
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mIsPaused = false;
        // Returns before draining either queue. Only the dialog tags are written to the Bundle for
        // the next instance.
        if (this.mPendingRecreate) {
            recreate();
            return;
        }
        if (this.mOnActivityResultParamsList != null) {
            for (final OnActivityResultParams onActivityResultParams : this.mOnActivityResultParamsList) {
                // Removal happens inside the posted runnable, after this loop ends, so the list is
                // not changed while it is iterated. If the activity pauses before the post runs,
                // the entry is kept and posted again on the next resume.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ThinkActivity.this.mIsPaused) {
                            if (!(onActivityResultParams == null || onActivityResultParams.delayedOnActivityResultHandler == null)) {
                                ((RunnableDelayedHandler) onActivityResultParams.delayedOnActivityResultHandler).runnable.run();
                            }
                            ThinkActivity.this.mOnActivityResultParamsList.remove(onActivityResultParams);
                        }
                    }
                });
            }
        }

        if (this.mToBeDismissedDialogFragments != null && this.mToBeDismissedDialogFragments.size() > 0) {
            for (String tag : this.mToBeDismissedDialogFragments) {
                try {
                    // An IllegalStateException for one tag is swallowed so that the remaining tags
                    // are still tried. The list is cleared afterwards either way.
                    DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                } catch (IllegalStateException unused) {
                }
            }
            this.mToBeDismissedDialogFragments.clear();
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {

        Object customObject = onRetainCustomObject();
        // Returns null only when there is neither a custom object nor a task map. Otherwise a
        // TempObject is always built, even if filtering empties the map.
        if (customObject == null && this.mRunningAsyncTaskHashMap == null) {
            return null;
        }
        filterFinishedAsyncTask();

        TempObject temp = new TempObject();
        temp.runningAsyncTaskHashMap = this.mRunningAsyncTaskHashMap;
        temp.customObject = customObject;
        return temp;
    }

    public class TempObject {
        public HashMap<String, BaseAsyncTask<?, ?, ?>> runningAsyncTaskHashMap;
        // What onRetainCustomObject returned
        public Object customObject;

        public TempObject() {
        }
    }

    public final void filterFinishedAsyncTask() {
        if (this.mRunningAsyncTaskHashMap != null) {
            List<String> toBeRemoveAsyncTaskNames = new ArrayList<>();
            for (String key : this.mRunningAsyncTaskHashMap.keySet()) {
                // Anything not RUNNING is removed, including PENDING tasks. For example, with a
                // RUNNING, b FINISHED and c PENDING, only a remains.
                if (this.mRunningAsyncTaskHashMap.get(key).getStatus() != AsyncTask.Status.RUNNING) {
                    toBeRemoveAsyncTaskNames.add(key);
                }
            }
            // Keys are removed in a second pass because removing during keySet iteration would
            // throw ConcurrentModificationException.
            for (String key : toBeRemoveAsyncTaskNames) {
                this.mRunningAsyncTaskHashMap.remove(key);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("ToBeDismissedDialogFragment", this.mToBeDismissedDialogFragments);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Deprecated
    public Object getLastCustomNonConfigurationInstance() {
        return super.getLastCustomNonConfigurationInstance();
    }

    public void dismissDialogFragmentSafely(DialogFragment dialogFragment) {
        // dismissAllowingStateLoss lets the dismiss go through even after state has been saved. A
        // detached fragment is skipped.
        if (!dialogFragment.isDetached()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public void showDialogFragmentSafely(final DialogFragment dialogFragment, final String tag) {
        // Showing is deferred while paused, so show runs from onResume's posted runnable once the
        // activity is resumed.
        if (!this.mIsPaused) {
            dialogFragment.show(getSupportFragmentManager(), tag);
        } else {
            delayExecuteUntilResume(new Runnable() {
                @Override
                public void run() {
                    dialogFragment.show(ThinkActivity.this.getSupportFragmentManager(), tag);
                }
            });
        }
    }

    // Queues the runnable so that it runs on the next onResume
    public void delayExecuteUntilResume(Runnable runnable) {
        OnActivityResultParams onActivityResultParams = new OnActivityResultParams();
        // onResume reads only the handler field of these entries. The codes and data set here are
        // not read there.
        onActivityResultParams.requestCode = -1;
        onActivityResultParams.resultCode = -1;
        onActivityResultParams.data = null;
        onActivityResultParams.delayedOnActivityResultHandler = new RunnableDelayedHandler(runnable);
        this.mOnActivityResultParamsList.add(onActivityResultParams);
    }

    public class OnActivityResultParams {
        public Intent data;
        public DelayedOnActivityResultHandler delayedOnActivityResultHandler;
        public int requestCode;
        public int resultCode;

        public OnActivityResultParams() {
            this.requestCode = -1;
            this.resultCode = -1;
            this.data = null;
        }
    }

    public interface DelayedOnActivityResultHandler {
    }

    /**
     * onResume casts each queued handler to this class to reach its runnable.
     */
    private class RunnableDelayedHandler implements DelayedOnActivityResultHandler {
        private final Runnable runnable;

        public RunnableDelayedHandler(Runnable runnable) {
            this.runnable = runnable;
        }
    }
}
