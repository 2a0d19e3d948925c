/*
 * Splash screen that runs an intro animation and a favorites sync side by side and moves on to
 * NewOnboardingActivity only when both are done. Each path sets its own flag, mTimeElapsed or
 * mLoadingDone, and calls startNextActivity, so whichever finishes last triggers navigation.
 * Navigation is also held back while the app is in the background, while the Remote Config
 * maintenance flag is set, or once it has been requested; coming back to the foreground retries
 * unless back was pressed. Startup also sends an APP_STARTED tracking event and records whether
 * the system date is correct.
 */
package de.renvevia.acardo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.elvivio.animation.AnimationFinishListener;
import de.elvivio.app.ActivityStateChecker;
import de.elvivio.app.BaseApplication;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.model.Branch;
import de.renvevia.acardo.model.EventType;
import de.renvevia.acardo.model.TrackingEventModel;
import de.renvevia.acardo.util.DateUtils;
import de.renvevia.acardo.util.MaintenanceActivity;
import de.renvevia.android.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity implements ActivityStateChecker.AppForegroundAlteringListener {

	/**
	 * Milliseconds: the animation plays for 600, the screen then waits 300 more before counting
	 * the time as elapsed, and finish runs 600 after the next activity is started.
	 */
	private static final long ANIMATION_TIME = 600;
	private static final long MINIMUM_TIME_BEFORE_STARTING_NEXT_ACTIVITY = 300;
	private static final long MIN_TIME_BEFORE_CALL_FINISH = 600;
	private boolean mLoadingDone = false;
	private boolean mTimeElapsed = false;
	private boolean mStartUpInterrupted = false;
	/**
	 * Guards against starting the next activity twice, since both the animation path and the
	 * loading path call startNextActivity.
	 */
	private boolean mRequestedNewActivity = false;
	private boolean mCanceled = false;
	private final Handler mHandler = new Handler();
	/**
	 * Set asynchronously once the Remote Config fetch succeeds; it stays false if the fetch fails
	 * or has not finished yet.
	 */
	private boolean inMaintenance = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting the fetch first gives it the animation time plus the 300 ms wait to finish
		// before the flag is read.
		checkMaintenance();

		BaseApplication.getInstance().registerAppAltertingListener(this);

		setContentView(R.layout.activity_splash);

		View imageSplashscreen = findViewById(R.id.image_splashscreen);

		TrackingEventModel trackingEventModel = new TrackingEventModel(this.getApplicationContext());
		trackingEventModel.setType(EventType.APP_STARTED);
		trackAppOpened(trackingEventModel);

		checkSystemTime();

		// Scales from 0 to 1 around the view's center while fading alpha from 0 to 1; fillAfter
		// keeps the final full-size, opaque state.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		AnimationSet scaleAndAlpha = new AnimationSet(true);
		scaleAndAlpha.addAnimation(scaleAnimation);
		scaleAndAlpha.addAnimation(alphaAnimation);
		scaleAndAlpha.setDuration(ANIMATION_TIME);
		scaleAndAlpha.setFillAfter(true);
		scaleAndAlpha.setAnimationListener(new AnimationFinishListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: the time counts as elapsed 600 + 300 = 900 ms after the animation
				// starts.
				mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							/*
							 * In order to show the splash screen for a minimum amount of time,
							 * wait before setting the "finished" state and starting the new activity
							 */
							mTimeElapsed = true;
							// The maintenance activity is only opened from here; startNextActivity
							// also returns early while the flag is set.
							if (inMaintenance)
								showMaintenanceDialog();
							else
								startNextActivity();
						}
					},
					MINIMUM_TIME_BEFORE_STARTING_NEXT_ACTIVITY
				);
			}
		});

		imageSplashscreen.startAnimation(scaleAndAlpha);

		LazyLoadingTask lazyLoadingTask = new LazyLoadingTask(this);
		lazyLoadingTask.execute();
	}

	private static class LazyLoadingTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Held weakly so the background task does not keep the activity alive.
		 */
		private WeakReference<SplashActivity> activityWeakReference;

		LazyLoadingTask(SplashActivity activity) {
			this.activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Branch.syncFavorites(new Branch.OnFavoritesLoaded() {
				@Override
				public void onLoaded() {
					try {
						// If the activity has been collected, get() returns null and the resulting
						// exception is swallowed, so nothing happens.
						activityWeakReference.get().mLoadingDone = true;
						activityWeakReference.get().startNextActivity();
					} catch(NullPointerException e) {
					}
				}
			});
			return null;
		}
	}

	protected void startNextActivity() {
		if (!mRequestedNewActivity && !mStartUpInterrupted && !inMaintenance) {
			// Example: if the sync finishes at 500 ms, that call does nothing because the time has
			// not yet elapsed; the animation path at 900 ms then navigates.
			if (mLoadingDone && mTimeElapsed) {
				mRequestedNewActivity = true;

				// finish is posted with a delay instead of being called at once, and an
				// IllegalStateException from it is ignored.
				mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							try {
								finish();
							} catch (IllegalStateException e) {
							}
						}
					},
					MIN_TIME_BEFORE_CALL_FINISH
				);

				startActivity(new Intent(this, NewOnboardingActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.stay);
			}
		}
	}

	@Override
	public void onAppForegroundStateChanged(final boolean comesToForeground) {
		// Runs on the UI thread because it changes the flags and may start an activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Coming back clears the interruption, tracks APP_OPENED and retries navigation
				// unless back was pressed; going to the background blocks navigation until then.
				if(comesToForeground){
					mStartUpInterrupted = false;

					TrackingEventModel trackingEventModel = new TrackingEventModel(getApplicationContext());
					trackingEventModel.setType(EventType.APP_OPENED);
					trackAppOpened(trackingEventModel);

					if(!mCanceled){
						startNextActivity();
					}
				} else {
					mStartUpInterrupted = true;
				}
			}
		});
	}

	private void checkMaintenance() {
		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(0)
				.build();
		remoteConfig.setConfigSettingsAsync(configSettings);
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		remoteConfig
				.fetchAndActivate()
				.addOnCompleteListener(this, task -> {
					if (task.isSuccessful()) {
						inMaintenance = remoteConfig.getBoolean("underMaintenance");
					}
				});
	}

	private void showMaintenanceDialog() {
		Intent intent = new Intent(this, MaintenanceActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops a later return to the foreground from restarting navigation after the user has
		// backed out.
		mCanceled = true;
	}

	private void checkSystemTime() {
		DateUtils.setDateCorrect(DateUtils.isSystemDateCorrect());
	}

	/**
	 * Track the App opening.
	 *
	 */
	private void trackAppOpened(TrackingEventModel trackingEventModel) {
		ApiCalls api = new ApiCalls();

		// The response is only logged; the status code and error are not used.
		api.sendTrackingEvent(trackingEventModel, (statusCode, response, error) -> Log.i("sendTrackingEvent", String.valueOf(response)));
	}
}
