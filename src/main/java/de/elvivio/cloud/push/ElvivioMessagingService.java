package de.elvivio.cloud.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.elvivio.json.JsonUtils;

/**
 * The {@link FirebaseMessagingService} to handle push messages via Firebase
 * and notify a registered receiver of type {@link ElvivioNotificationReceiver}.
 */
public class ElvivioMessagingService extends FirebaseMessagingService {

	/**
	 * Called by Firebase for each incoming message. The parsed notification is rebroadcast to any
	 * receivers registered through ElvivioPush.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		RemoteMessage.Notification fcmNotification = message.getNotification();
		// The notification payload takes precedence. The data payload is used only when the
		// message carries no notification part.
		ElvivioNotification notification = fcmNotification != null ? new ElvivioNotification(fcmNotification)
			: new ElvivioNotification(message.getData());
		// This action must match the IntentFilter used in
		// ElvivioPush.registerNotificationReceiver.
		Intent intent = new Intent("de.elvivio.cloud.push.intent.RECEIVE");
		intent.putExtra("de.elvivio.cloud.push.Data", JsonUtils.createFrom(notification));

		Context context = getApplicationContext();
		// Limiting the broadcast to this package keeps other apps from receiving the notification.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onNewToken(String deviceToken) {
		sendRegistrationToServer(deviceToken);
	}

	/**
	 * Send the new token to the push provider.
	 */
	private void sendRegistrationToServer(String token) {
		PushProvider pushProvider = ElvivioPush.getProvider();
		// No provider exists before initialize, so a token arriving earlier is not sent.
		if (pushProvider != null) pushProvider.updateDeviceIdentifier(token, null);
	}
}
