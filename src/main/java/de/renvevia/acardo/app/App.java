/*
 * Application class that, after the base class setup, initializes in order the event engine, an
 * HTTP response cache, tracking, push token storage, the font manager (disabled), Gallero, and two
 * deep link URI parsers.
 */
package de.renvevia.acardo.app;

import android.net.http.HttpResponseCache;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.app.BaseApplication;
import de.elvivio.app.FontManager;
import de.elvivio.events.EventEngine;
import de.elvivio.preferences.KeyValueStore;
import de.elvivio.preferences.PreferencesStore;
import de.renvevia.acardo.app.receiptUpload.Gallero;
import de.renvevia.acardo.deeplink.DeepLinking;
import de.renvevia.acardo.deeplink.fragment.LegacyCashbackDetailFragment;
import de.renvevia.acardo.deeplink.fragment.LegacyPartnerDetailFragment;
import de.renvevia.acardo.tracking.Tracking;

import java.io.File;
import java.io.IOException;

public class App extends BaseApplication {

	private static final String PREF_STORE_NAME = "Couponplatz";

	public App() {
		// Passes the preferences store name on to BaseApplication.
		super(PREF_STORE_NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		EventEngine.init(getApplicationContext());

		initHttpCache();

		Tracking.initTracking();

		initPush();

		FontManager.getInstance().setEnabled(false);

		Gallero.init(this);

		DeepLinking.addUriParser(LegacyCashbackDetailFragment.URI_PARSER);
		DeepLinking.addUriParser(LegacyPartnerDetailFragment.URI_PARSER);
	}

	private void initHttpCache() {
		try {
			// Installs a disk cache of 1024 * 1024 * 100 = 104,857,600 bytes in the "http"
			// subfolder of the cache directory; an IOException is ignored, so the app then runs
			// without a response cache.
			HttpResponseCache.install(new File(getCacheDir(), "http"), 1024 * 1024 * 100);
		} catch (IOException ignore) {
		}
	}

	private void initPush() {
		final KeyValueStore store = new PreferencesStore(getApplicationContext(), "ElvivioPush_ParameterStore");

		// The token arrives asynchronously; on success it is stored under "fcm_token" both in a
		// dedicated store and in the application preferences store. There is no failure listener,
		// so a failed fetch stores nothing.
		FirebaseMessaging.getInstance().getToken()
				.addOnSuccessListener(new OnSuccessListener<String>() {
					@Override
					public void onSuccess(String token) {
						store.storeData("fcm_token", token);
						ApplicationPreferencesStore.getInstance().storeData("fcm_token", token);
					}
				});
	}
}
