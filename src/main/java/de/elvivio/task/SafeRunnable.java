/*
 * Runs the subclass's safeRun and discards any Exception it throws; Errors still propagate.
 */
package de.elvivio.task;

public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun();

    public void run() {
        try {
            safeRun();
        } catch (Exception e) {

        }
    }
}
