// Stand-in for Firebase Remote Config: in-app XML defaults; a fetch reads system properties renvevia.remoteconfig.<key> in place of the server.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

	private static final String PROPERTY_PREFIX = "renvevia.remoteconfig.";
	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

	private final Map<String, String> defaults = new HashMap<>();
	private final Map<String, String> active = new HashMap<>();
	private Map<String, String> fetched;
	private long fetchedAt;
	/**
	 * Stays zero until setConfigSettingsAsync is called, so every fetchAndActivate fetches again;
	 * the real default interval is twelve hours.
	 */
	private long minimumFetchIntervalInSeconds;

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		minimumFetchIntervalInSeconds = settings.getMinimumFetchIntervalInSeconds();
		return Tasks.forResult(null);
	}

	/**
	 * Reads a defaults resource: {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
	 */
	public Task<Void> setDefaultsAsync(int resourceId) {
		Map<String, String> values = new HashMap<>();
		try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
			String key = null;
			String value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
					key = parser.nextText().trim();
				} else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
					value = parser.nextText();
				} else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
					if (key != null) values.put(key, value != null ? value : "");
					key = null;
					value = null;
				}
			}
		} catch (Exception e) {
			return Tasks.forException(e);
		}
		synchronized (this) {
			defaults.clear();
			defaults.putAll(values);
		}
		return Tasks.forResult(null);
	}

	/**
	 * Fetches (at most once per minimum fetch interval) and activates; true when the active values changed.
	 */
	public synchronized Task<Boolean> fetchAndActivate() {
		long now = System.currentTimeMillis();
		if (fetched == null || now - fetchedAt >= minimumFetchIntervalInSeconds * 1000) {
			fetched = new HashMap<>();
			for (String name : System.getProperties().stringPropertyNames()) {
				if (name.startsWith(PROPERTY_PREFIX)) {
					fetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
				}
			}
			fetchedAt = now;
		}
		boolean changed = !fetched.equals(active);
		active.clear();
		active.putAll(fetched);
		return Tasks.forResult(changed);
	}

	public synchronized boolean getBoolean(String key) {
		String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
		if (value == null) return false;
		value = value.trim().toLowerCase();
		// Only true, 1, yes and on, trimmed and in any case, read as true here; the real client
		// also accepts t and y.
		return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
	}
}
