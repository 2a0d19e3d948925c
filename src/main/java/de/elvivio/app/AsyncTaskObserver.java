/*
 * Callback that hands an AsyncTask to an owner that keeps track of it.
 */
package de.elvivio.app;

import android.os.AsyncTask;

public interface AsyncTaskObserver {
    void observeTask(AsyncTask task);
}
