/*
 * Runs AsyncTask instances on a dedicated thread pool instead of AsyncTask's default executor. The
 * pool is sized from the CPU count, names each worker with an increasing number, and backs onto a
 * work queue of 128 slots; executeParallel submits a task to it.
 */
package com.welvelix.common;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskHighPriority {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = (CPU_COUNT + 1);
    public static final int MAXIMUM_POOL_SIZE = (CPU_COUNT * 2 + 1);
    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        public final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "ThinkAsyncTaskHighPriority #" + mCount.getAndIncrement());
        }
    };
    public static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);
    /**
     * Threads beyond the core size start only once the queue holds 128 waiting tasks. With 4 CPUs,
     * the core size is 5 and the maximum is 9, and idle threads above the core size end after one
     * second.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Returns the same task it was given, so callers can keep the reference.
     */
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(AsyncTask<Params, Progress, Result> asyncTask, Params... paramsArr) {
        if (asyncTask != null) {
            asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, paramsArr);
            return asyncTask;
        }
        throw new IllegalArgumentException("task can not be null");
    }
}
