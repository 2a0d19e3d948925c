// Stand-in for Firebase Analytics: a plain switch; nothing is collected or sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	private volatile boolean collectionEnabled = true;

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void logEvent(String name, Bundle params) {
	}
}
