package de.elvivio.app;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This util class can be used to cancel, while pausing a activity or fragment, task, that otherwise may crash
 * when asynchronous tasks would continue their work, on e.g. GUI elements, while the {@link android.app.Activity} or {@link androidx.fragment.app.Fragment}
 * gets destroyed or detached from the {@link android.content.Context} (activity in first place). 
 * 
 *
 */
public class TaskObserverUtil {

    /**
     * Takes a list of tasks and adds a task to it. When the list is null it will be automatically be initialized.
     * 
     * @param existingTasks List of tasks
     * @param taskToAdd Task to add to the task list
     * @return The list of tasks including the added one.
     */
    public static List<AsyncTask> observeTask(final List<AsyncTask> existingTasks, final AsyncTask taskToAdd) {
        // A non-null list is returned as the same instance, so callers passing null must keep the
        // returned list.
        List<AsyncTask> tasks = null;
        if (existingTasks == null) {
            tasks = new ArrayList<>();
        } else {
            tasks = existingTasks;
        }

        // Duplicates and null entries are accepted; cancelTasks skips nulls.
        tasks.add(taskToAdd);
        return tasks;
    }

    /**
     * Cancel a list of tasks
     * 
     * @param tasks List of tasks
     */
    public static void cancelTasks(final List<AsyncTask> tasks) {
        if (tasks == null) return;

        // Cancelled tasks stay in the list; the caller decides whether to clear it.
        for (AsyncTask task : tasks) {
            if (task != null && !task.isCancelled()) {
                // Passing true interrupts a running task. It returns false for a task that already
                // finished, and no log line is written then.
                boolean cancelled = task.cancel(true);
                if (cancelled) {
                    Log.i("Task cancelled: ", task.getClass().getName());
                }
            }
        }
    }

}
