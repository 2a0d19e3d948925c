// Stand-in for Firebase's FirebaseInstanceId: the instance id result carries the same token as FirebaseMessaging.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		// Continued on the calling thread, so the result is complete when the token is.
		return FirebaseMessaging.getInstance().getToken()
			.continueWith(Runnable::run, task -> new InstanceIdResult(task.getResult()));
	}
}
