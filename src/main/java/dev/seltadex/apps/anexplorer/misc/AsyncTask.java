package dev.seltadex.apps.anexplorer.misc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own AsyncTask: doInBackground runs on the executor that the task is started on,
 * onPreExecute, onProgressUpdate and onPostExecute run on the main thread. A task runs once; a
 * cancelled task publishes no more progress and skips onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final AtomicInteger gThreadCount = new AtomicInteger();

    /**
     * Runs the tasks handed to it one after another, on one background thread.
     */
    public static volatile Executor sDefaultExecutor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "AsyncTask #" + gThreadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mResultPosted = new AtomicBoolean();
    private final FutureTask<Result> mFuture;
    private boolean mStarted;
    private Params[] mParams;

    public AsyncTask() {
        mFuture = new FutureTask<Result>(() -> {
            Result result = null;
            try {
                result = doInBackground(mParams);
            } catch (Throwable t) {
                // A failed task ends as a cancelled one, and its error is thrown on.
                mCancelled.set(true);
                throw t;
            } finally {
                postResult(result);
            }
            return result;
        }) {
            @Override
            protected void done() {
                // A task cancelled before it ran still ends on the main thread.
                postResult(null);
                try {
                    get();
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException | InterruptedException ignored) {
                }
            }
        };
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (mStarted) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        mStarted = true;
        onPreExecute();
        mParams = params;
        executor.execute(mFuture);
        return this;
    }

    /**
     * Hands values to onProgressUpdate on the main thread, unless the task is cancelled.
     */
    @SafeVarargs
    public final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            mHandler.post(() -> onProgressUpdate(values));
        }
    }

    /**
     * With mayInterruptIfRunning the thread running doInBackground is interrupted. Returns false
     * if the task had already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    private void postResult(Result result) {
        if (mResultPosted.getAndSet(true)) {
            return;
        }
        mHandler.post(() -> {
            if (!isCancelled()) {
                onPostExecute(result);
            }
        });
    }
}
