/*
 * Checks the app's AsyncTask callbacks with two tasks on an executor that only queues their work,
 * one of them cancelled before that work runs. After the queue and the main looper are drained,
 * both pre-execute steps must appear, with progress and result from the uncancelled task only.
 */
package dev.seltadex.apps.anexplorer.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    /**
     * Every callback of both tasks appends here, so the list shows their order across tasks.
     */
    private final List<String> mCalls = new ArrayList<>();

    private class Task extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            mCalls.add("pre");
        }

        @Override
        protected String doInBackground(String... params) {
            publishProgress(50);
            return params[0] + "!";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mCalls.add("progress " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mCalls.add("post " + result);
        }
    }

    @Test
    public void callbacksRunInOrderOnTheMainThreadAndCancelSkipsThePost() {
        // The executor only stores each job, so doInBackground cannot start before cancel is
        // called.
        final List<Runnable> queued = new ArrayList<>();
        final Executor executor = queued::add;

        new Task().executeOnExecutor(executor, "done");
        final Task cancelled = new Task();
        cancelled.executeOnExecutor(executor, "late");
        assertTrue(cancelled.cancel(true));
        queued.forEach(Runnable::run);
        // Progress and results are posted to the main looper, so nothing after "pre" is recorded
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("pre", "pre", "progress 50", "post done!"), mCalls);
    }
}
