// Stand-in for Firebase's FirebaseApp: the default app of this process, made lazily from the running Application.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp instance;

	private final Context context;
	private final FirebaseOptions options;

	private FirebaseApp(Context context) {
		this.context = context;
		int id = context.getResources().getIdentifier("project_id", "string", context.getPackageName());
		options = new FirebaseOptions(id != 0 ? context.getString(id) : null);
	}

	/**
	 * @throws IllegalStateException when no Application runs in this process yet
	 */
	public static synchronized FirebaseApp getInstance() {
		Application application = ActivityThread.currentApplication();
		if (application == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		// A new Application (a new process, or a new test) gets a new default app.
		if (instance == null || instance.context != application) {
			instance = new FirebaseApp(application);
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
