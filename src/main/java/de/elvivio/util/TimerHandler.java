/*
 * Repeatedly posts a runnable to this handler's thread, using a java.util.Timer on a background
 * thread to time the posts. start saves the runnable, delay and period and then resumes; pause
 * cancels the timer and any queued posts but keeps those settings, so resume can restart them;
 * stop also clears them.
 */
package de.elvivio.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handler that posts back to its own thread and uses a timer to delay and repeat posts.
 */
public class TimerHandler extends Handler {

    private TimerTask timerTask;
    private Runnable runnable;
    private Timer timer;
    /**
     * A negative delay or a period of zero marks the stopped state.
     */
    private long delay = -1;
    private long period = 0;

    public void start(Runnable runnable, long delay, long period) {
        // Pausing first keeps an earlier timer from posting alongside the new one.
        pause();
        this.period = period;
        this.delay = delay;
        this.runnable = runnable;
        this.resume();
    }

    public boolean isStopped() {
        return delay < 0 || period <= 0 || runnable == null;
    }

    public boolean isPaused() {
        return timer == null || timerTask == null;
    }

    public void resume() {
        if (!isStopped() && isPaused()) {
            // A cancelled Timer cannot schedule again, so each resume creates a new one.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    TimerHandler.this.post(runnable);
                }
            };
            // With delay 0 and period 1000, the first post is immediate and then one follows each
            // second.
            timer.scheduleAtFixedRate(timerTask, delay, period);
        }
    }

    public void stop() {
        pause();
        runnable = null;
        delay = -1;
        period = 0;
    }

    public void pause() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (runnable != null) {
            // Drops posts that are queued but have not run yet.
            removeCallbacks(runnable);
        }
    }
}
