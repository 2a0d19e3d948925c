/*
 * Finishes an activity, either now or after a delay. A null activity and IllegalStateException
 * from finish are ignored.
 */
package de.elvivio.app;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ActivityHelper {

    public static void finish(Activity activity) {
        if (activity != null) {
            try {
                activity.finish();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public static void finish(Activity activity, long delayMillis) {
        // The weak reference lets the activity be collected while the post is pending; get() then
        // returns null, which finish ignores.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(weakActivity.get());
            }
        }, delayMillis);
    }
}
