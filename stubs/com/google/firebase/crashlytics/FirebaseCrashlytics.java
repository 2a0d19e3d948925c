// Stand-in for Firebase Crashlytics: non-fatal reports go to the log with the custom keys set so far.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private final Map<String, String> customKeys = new TreeMap<>();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public synchronized void setCustomKey(String key, String value) {
		customKeys.put(key, value);
	}

	public synchronized void recordException(Throwable throwable) {
		Log.w("Crashlytics", "non-fatal " + customKeys, throwable);
	}
}
