/*
 * Lazily created singleton around the application's analytics instance. The Google Analytics
 * switch is checked on every call, so turning it on or off affects the very next event or screen
 * view.
 */
package de.renvevia.acardo.tracking;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.elvivio.app.BaseApplication;

/**
 * Screen and event tracking through Firebase Analytics. Nothing is logged unless the Google
 * Analytics privacy service is enabled.
 */
public class FirebaseTracking {

	private static FirebaseTracking instance;

	private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(BaseApplication.getInstance());

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized FirebaseTracking getInstance() {
		if (instance == null) {
			instance = new FirebaseTracking();
		}
		return instance;
	}

	public void trackEvent(@StringRes int eventName, Bundle params) {
		if (Tracking.getGoogleAnalyticsTracking().isEnabled()) {
			// The event name is resolved from a string resource through the application context.
			analytics.logEvent(BaseApplication.getInstance().getString(eventName), params);
		}
	}

	public void trackScreen(Activity activity, @StringRes int screenName) {
		// Resolves the resource through the activity and then goes through the string overload, so
		// both paths log the same way.
		trackScreen(activity, activity.getString(screenName));
	}

	public void trackScreen(Activity activity, String screenName) {
		// A screen view is sent as a "screen_view" event carrying the screen name and the
		// activity's simple class name. The bundle is built even when tracking is off.
		Bundle params = new Bundle();
		params.putString("screen_name", screenName);
		params.putString("screen_class", activity.getClass().getSimpleName());
		if (Tracking.getGoogleAnalyticsTracking().isEnabled()) {
			analytics.logEvent("screen_view", params);
		}
	}
}
