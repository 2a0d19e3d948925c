/*
 * Starts an AsyncTask on the shared THREAD_POOL_EXECUTOR from API 11 on, so tasks run at the same
 * time, and uses execute on older versions.
 */
package de.elvivio.task;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * Custom AsyncTask subclass to execute parallel tasks independently from the sdk version.
 */
@SuppressWarnings("unused")
public abstract class ParallelTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final transient String LOG_TAG = ParallelTask.class.getName();

    public ParallelTask<Params, Progress, Result> scheduleForExecution(Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return (ParallelTask<Params, Progress, Result>) executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                return (ParallelTask<Params, Progress, Result>) execute(params);
            }
        } catch (Exception e) {
            // A failure to start, such as running a task a second time, is logged and then thrown
            // on.
            Log.e(LOG_TAG, e.getLocalizedMessage());
            throw (RuntimeException) e;
        }
    }

}
