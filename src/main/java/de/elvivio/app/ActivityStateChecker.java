package de.elvivio.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import de.elvivio.task.SafeRunnable;

import java.util.Collection;
import java.util.HashSet;

/**
 * Registers itself for the activity lifecycle callbacks of the given application. Be sure to keep a strong reference to the instance to keep it alive and this way get notified by system callback methods
 * If you want to know if your app is currently in foreground and want to get immediately notified if app state of the app changes from background to foreground or vice versa just register an {@link de.elvivio.app.ActivityStateChecker.AppForegroundAlteringListener}
 */
@Deprecated
public class ActivityStateChecker implements Application.ActivityLifecycleCallbacks {

	/**
	 * This set is also the lock for all foreground state changes. Being a HashSet, it holds a
	 * listener added twice only once and notifies in no fixed order.
	 */
	private final Collection<AppForegroundAlteringListener> mAppForegroundAlteringListeners = new HashSet<AppForegroundAlteringListener>();
	private boolean mIsForeground;
	private boolean mActivityComesFromBackground = true; // true initially because app starts like it comes from background
	private boolean mActivityHasResumedDuringBreak;
	/**
	 * Created on the constructing thread, so the instance must be built on a thread with a Looper,
	 * normally the main thread.
	 */
	private Handler mHandler = new Handler();

	public ActivityStateChecker(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	public void onActivityStarted(Activity activity) { }

	@Override
	public final void onActivityResumed(final Activity activity) {
		synchronized (mAppForegroundAlteringListeners) {

			// Records that a resume happened, so a pause check still waiting in its 700 ms window
			// treats the app as still in foreground.
			mActivityHasResumedDuringBreak = true;
			mIsForeground = true;

			if (mActivityComesFromBackground) {
				// only trigger callback if the previous activity was in background, so this activity results from going to background
				// => this means the newly started activity is used to bring the app again to foreground
				for (final AppForegroundAlteringListener listener : mAppForegroundAlteringListeners) {
					// Listeners run later through the handler, outside the lock. They read
					// mIsForeground when they run, not when they were posted.
					mHandler.post(new SafeRunnable() {
                        @Override
						public void safeRun() {
							listener.onAppForegroundStateChanged(mIsForeground);
						}
					});
				}
				mHandler.post(new SafeRunnable() {
					@Override
					public void safeRun() {
						onAppComesToForeground(activity);
					}
				});
			}

			// Always false at this point, so later resumes notify no one until a pause check sets
			// it back to true.
			mActivityComesFromBackground = !mIsForeground;
		}
	}

    protected void onAppComesToForeground(Activity activity) {
        /* subclasses can overwrite this */
    }

	@Override
	public final void onActivityPaused(Activity activity) {
		// Cleared without the lock. Only a resume within the next 700 ms sets it again.
		mActivityHasResumedDuringBreak = false;

		// the delay is needed because on application close for example a newly started activity calls onPaused for the last activity instantly shortly after calling the onResumed method for the new activity
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (mAppForegroundAlteringListeners) {
					if (!mActivityHasResumedDuringBreak) {
						// Reached only when no activity has resumed in the 700 ms since this
						// pause.
						mIsForeground = false;
						for (final AppForegroundAlteringListener listener : mAppForegroundAlteringListeners) {
							mHandler.post(new SafeRunnable() {
								@Override
								public void safeRun() {
									listener.onAppForegroundStateChanged(mIsForeground);
								}
							});
						}
						mActivityComesFromBackground = !mIsForeground;
					}
					// else this means activity is changing from one to the other activity and therefore the old activity calls onPause while the new one is calling onStart / onResume => no action needed here
				}
			}
		}, 700);
	}

	public void onActivityStopped(Activity activity) { }

	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

	public void onActivityDestroyed(Activity activity) { }

	/**
	 * can be used to check if actual state is foreground
	 */
	public boolean isAppInForeground() {
		return mIsForeground;
	}

	/**
	 * fires an event if there is a state change from background to foreground or vice versa
	 */
	public void addAppForegroundAlteringCallback(AppForegroundAlteringListener callback) {
		synchronized (mAppForegroundAlteringListeners) {
			mAppForegroundAlteringListeners.add(callback);
		}
	}

	/**
	 * removes in {@link #addAppForegroundAlteringCallback(de.elvivio.app.ActivityStateChecker.AppForegroundAlteringListener)} added callback
	 */
	public void removeAppForegroundAlteringCallbacks(AppForegroundAlteringListener callback) {
		synchronized (mAppForegroundAlteringListeners) {
			mAppForegroundAlteringListeners.remove(callback);
		}
	}

	public static interface AppForegroundAlteringListener {

		/**
		 * @param isInForeground indicates if app is in foreground after a state change (true) or in background (false). Isn't called periodically!
		 */
		public void onAppForegroundStateChanged(boolean isInForeground);
	}

    protected boolean isInForeground() {
        return mIsForeground;
    }

    protected void setIsInForeground(boolean isInForeground) {
        mIsForeground = isInForeground;
    }

    protected Collection<AppForegroundAlteringListener> getAppForegroundAlteringListeners() {
        return mAppForegroundAlteringListeners;
    }

    protected boolean getActivityHasResumedDuringBreak() {
        return mActivityHasResumedDuringBreak;
    }

    protected void setActivityHasResumedDuringBreak(boolean activityHasResumedDuringBreak) {
        mActivityHasResumedDuringBreak = activityHasResumedDuringBreak;
    }

    protected boolean getActivityComesFromBackground() {
        return mActivityComesFromBackground;
    }

    protected void setActivityComesFromBackground(boolean activityComesFromBackground) {
        mActivityComesFromBackground = activityComesFromBackground;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void setHandler(Handler handler) {
        mHandler = handler;
    }
}
