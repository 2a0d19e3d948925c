// Stand-in for Firebase Cloud Messaging's client: the device's push token, made once and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

	private static final String PREFS = "com.google.firebase.messaging";
	private static final String KEY_TOKEN = "token";
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		try {
			return Tasks.forResult(token(FirebaseApp.getInstance().getApplicationContext()));
		} catch (RuntimeException e) {
			return Tasks.forException(e);
		}
	}

	private static synchronized String token(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).apply();
			// A new token is handed to the app's messaging service, as for an incoming message.
			Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.setPackage(context.getPackageName())
				.putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, token);
			try {
				context.startService(intent);
			} catch (IllegalStateException e) {
				Log.w("FirebaseMessaging", "new token not delivered to the messaging service", e);
			}
		}
		return token;
	}
}
