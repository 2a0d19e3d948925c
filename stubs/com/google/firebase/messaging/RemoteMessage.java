// Stand-in for Firebase's RemoteMessage: a push message with its data map and an optional notification part.
package com.google.firebase.messaging;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;
	private final Notification notification;

	/**
	 * Built straight from a data map here, while the real class is built from a Bundle or through
	 * RemoteMessage.Builder.
	 */
	public RemoteMessage(@NonNull Map<String, String> data, @Nullable Notification notification) {
		this.data = Collections.unmodifiableMap(new HashMap<>(data));
		this.notification = notification;
	}

	@NonNull
	public Map<String, String> getData() {
		return data;
	}

	@Nullable
	public Notification getNotification() {
		return notification;
	}

	public static class Notification {

		private final String title;
		private final String body;
		private final String clickAction;
		private final Uri link;

		public Notification(String title, String body, String clickAction, Uri link) {
			this.title = title;
			this.body = body;
			this.clickAction = clickAction;
			this.link = link;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}

		public String getClickAction() {
			return clickAction;
		}

		public Uri getLink() {
			return link;
		}
	}
}
