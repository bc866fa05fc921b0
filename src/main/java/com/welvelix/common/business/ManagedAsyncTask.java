/*
 * AsyncTask base that registers each run with the TaskManager singleton under a random UUID in
 * onPreExecute and removes it in onPostExecute. Subclasses implement runInBackground and onPostRun
 * instead of the final AsyncTask callbacks.
 */
package com.welvelix.common.business;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class ManagedAsyncTask<Params,Progress,Result> extends AsyncTask<Params,Progress,Result> implements ManagedTask {
    public String mTaskId;
    public Handler mHandler;

    public ManagedAsyncTask(){
        super();
        mTaskId = UUID.randomUUID().toString();
    }

    public abstract Result runInBackground(Params ... params);
    public abstract void onPostRun(Result result);
    public void onPreRun(){

    }

    @Override
    public final void onPreExecute(){
        TaskManager.getInstance().mManagedTasks.put(mTaskId, new WeakReference<ManagedTask>(this));
        // The Handler is created in onPreExecute so that it is bound to the looper of the thread
        // that called execute; the cancelled path below posts back to that thread.
        mHandler = new Handler();
        onPreRun();
    }

    @Override
    public final Result doInBackground(Params ...params){
        final Result result = runInBackground(params);
        // A cancelled AsyncTask skips onPostExecute, so deliver the result manually
        if(isCancelled()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
        return result;
    }

    @Override
    public final void onPostExecute(Result result){
        TaskManager.getInstance().mManagedTasks.remove(mTaskId);
        onPostRun(result);
    }
}
