package de.elvivio.cloud.push;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import de.elvivio.model.Defaulter;
import de.elvivio.reflection.ReflectionMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The class which represents push notifications of the ElviVio infrastructure.
 * <p>
 * It is created either from the notification payload of an FCM message or,
 * if the message has none, from its data payload.
 *
 * @see ElvivioMessagingService
 */
@SuppressWarnings("WeakerAccess, unused")
public class ElvivioNotification extends ReflectionMapper implements Serializable {
	@SuppressWarnings("unused")
	private String title;
	@SuppressWarnings("unused")
	private String body;
	@SuppressWarnings("unused")
	private Map<String, ?> data;
	@SuppressWarnings("unused")
	private String click_action;
	private String deeplinkDestination;
	@SuppressWarnings("unused")
	private String elvivio_notificationId;

	ElvivioNotification(RemoteMessage.Notification notification) {
		// All fields are set from the FCM notification here, so the mapper is given no map.
		super(null);
		title = notification.getTitle();
		body = notification.getBody();
		click_action = notification .getClickAction();
		Uri link = notification.getLink();
		deeplinkDestination = link != null ? link.toString() : null;
	}

	ElvivioNotification(Map<String, ?> data) {
		// The map goes to the mapper and is also kept whole so getDataMap can return every key.
		super(data);
		this.data = data;
	}

	public String getTitle() {
		return Defaulter.get(title);
	}

	public String getBody() {
		return Defaulter.get(body);
	}

	public String getClickAction() {
		return Defaulter.get(click_action);
	}

	public Uri getLink() {
		// A missing or empty link yields null rather than an empty Uri.
		return TextUtils.isEmpty(deeplinkDestination) ? null : Uri.parse(deeplinkDestination);
	}

	public Map<String, ?> getDataMap() {
		// Callers always get a map, even when the notification was built from an FCM notification
		// payload.
		return Defaulter.get(data, new HashMap());
	}

	public String getId() {
		// A fixed placeholder stands in for a missing id, so getId never returns null.
		return Defaulter.get(elvivio_notificationId, "elvivio_dummy_notification_id");
	}
}
