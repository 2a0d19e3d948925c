// Stand-in for FirebaseMessagingService: the app's push service; messages and new tokens arrive as start intents.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Declare the subclass in the manifest with an intent filter for {@link #ACTION_MESSAGING_EVENT}. A start
 * intent whose extras are the message's data (strings) is handed to {@link #onMessageReceived}; one that
 * carries {@link #EXTRA_NEW_TOKEN} to {@link #onNewToken}.
 */
public class FirebaseMessagingService extends Service {

	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(@NonNull RemoteMessage message) {
	}

	public void onNewToken(@NonNull String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			String token = extras.getString(EXTRA_NEW_TOKEN);
			if (token != null) {
				onNewToken(token);
			} else {
				Map<String, String> data = new HashMap<>();
				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					if (value != null) data.put(key, value.toString());
				}
				onMessageReceived(new RemoteMessage(data, null));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
