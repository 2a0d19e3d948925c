/*
 * Runs the push client end to end against the test backend under Robolectric, in one test and in
 * this order: device registration, channel subscription, token refresh, tracking of a received
 * message and tracking of an opened notification. The static helpers undo process-wide state left
 * by earlier tests and cover behaviour the Robolectric and host JDK environment lacks. Every
 * backend check is polled with waitFor, and network is called inside each condition so
 * WorkManager's network constraint is met again on every poll.
 */
package de.elvivio;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.elvivio.cloud.notification.NotificationTrackingActivity;
import de.elvivio.cloud.notification.SimpleNotificationReceiver;
import de.elvivio.cloud.push.ElvivioMessagingService;
import de.elvivio.cloud.push.ElvivioPush;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import stub.backend.BackendServer;

@RunWith(BackendTestRunner.class)
public class ElvivioPushTest {

	/** WorkManager with a direct worker executor; its statics outlive the Application of a test. */
	static void initWorkManager(Application app) throws Exception {
		// Clearing the stored default instance and the delegate lets initialize run again;
		// WorkManager throws if it is initialized twice.
		Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		WorkManagerImpl.setDelegate(null);
		// Robolectric leaves the app's ApplicationInfo.processName null: name the process, or WorkManager runs no constrained work.
		WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).setDefaultProcessName(app.getPackageName()).build());
	}

	/** The host JDK's HttpURLConnection (not Android's) refuses PATCH: let it take PATCH instead of TRACE. */
	static void allowPatch() throws Exception {
		// This static array lists the verbs that setRequestMethod accepts. Changing an entry in
		// place affects the whole JVM for the rest of the run.
		Field methods = HttpURLConnection.class.getDeclaredField("methods");
		methods.setAccessible(true);
		String[] names = (String[]) methods.get(null);
		List<String> list = Arrays.asList(names);
		// The contains check makes repeated calls leave the array as it is.
		if (!list.contains("PATCH")) names[list.indexOf("TRACE")] = "PATCH";
	}

	/** Robolectric announces no network to callbacks: hand the active one, with internet, to WorkManager's. */
	private static boolean network(Application app) {
		// Returns a boolean so it can sit inside the && chains of the waitFor conditions.
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities.Builder capabilities = new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
				NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
				NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_FOREGROUND,
				NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
			capabilities.addCapability(capability);
		}
		// Every registered callback, WorkManager's included, is told that the active network has
		// these capabilities and is not blocked.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
			callback.onCapabilitiesChanged(manager.getActiveNetwork(), capabilities.build());
			callback.onBlockedStatusChanged(manager.getActiveNetwork(), false);
		}
		// Always true, so inside a condition it only adds its side effect.
		return true;
	}

	@Test
	public void registersDeviceSubscribesChannelsAndTracksNotifications() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both environment patches run before the client is initialized.
		initWorkManager(app);
		allowPatch();
		BackendServer server = TestBackend.server();
		// Filled by the callback passed to initialize; the first wait lasts until it holds an id.
		List<String> installations = new ArrayList<>();

		// A provider left by an earlier test keeps its secret and listeners (initialize keeps an existing one).
		Field provider = ElvivioPush.class.getDeclaredField("provider");
		provider.setAccessible(true);
		// Cleared by reflection so initialize builds a new provider for this test's Application.
		provider.set(null, null);
		ElvivioPush.initialize(app, "push-project-secret", installations::add);
		waitFor(() -> !installations.isEmpty());
		String id = ElvivioPush.getInstallationId();
		// The callback must have fired exactly once, with the id the client reports.
		assertEquals(Collections.singletonList(id), installations);
		JsonObject device = server.pushInstallations().get(id);
		// The backend record must carry the current token and the app's package and version.
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), device.get("firebaseToken").getAsString());
		assertEquals("de.renvevia.android", device.get("bundleIdentifier").getAsString());
		assertEquals("202406100.1", device.get("bundleVersionCode").getAsString());

		ElvivioPush.setSubscribedChannels(app, Arrays.asList("angebote", "news"));
		// The local list changes at once, while the backend copy follows asynchronously, so the
		// wait compares its JSON array text.
		assertEquals(Arrays.asList("angebote", "news"), ElvivioPush.getSubscribedChannels());
		waitFor(() -> network(app) && server.pushInstallations().get(id).get("subscribedChannels").toString().equals("[\"angebote\",\"news\"]"));

		// A new service instance delivers the token refresh, and the backend record must follow
		// it.
		Robolectric.buildService(ElvivioMessagingService.class).create().get().onNewToken("neues-token");
		waitFor(() -> network(app) && server.pushInstallations().get(id).get("firebaseToken").getAsString().equals("neues-token"));

		SimpleNotificationReceiver receiver = new SimpleNotificationReceiver();
		// The receiver stays registered while the message arrives and is removed after the
		// notification has been checked.
		ElvivioPush.registerNotificationReceiver(app, receiver);
		Map<String, String> data = Map.of("title", "Neues Angebot", "body", "2 € zurück", "elvivio_notificationId", "n-7");
		Robolectric.buildService(ElvivioMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));
		waitFor(() -> network(app) && hasTracking(server, "n-7", "RECEIVED", id));
		// The notification shown is read back from the shadow NotificationManager under id 0.
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals("Neues Angebot", shadowOf(manager).getNotification(0).extras.getString("android.title"));
		ElvivioPush.unregisterNotificationReceiver(app, receiver);

		// Wraps a view intent for this package under notification id n-8. Creating the tracking
		// activity must start the wrapped intent and report OPENED.
		Intent target = new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName());
		NotificationTrackingActivity tracking = Robolectric.buildActivity(NotificationTrackingActivity.class,
				NotificationTrackingActivity.createWrappedIntent(app, target, "n-8")).create().get();
		assertEquals(Intent.ACTION_VIEW, shadowOf(tracking).getNextStartedActivity().getAction());
		waitFor(() -> network(app) && hasTracking(server, "n-8", "OPENED", id));
	}

	private static boolean hasTracking(BackendServer server, String notification, String event, String installation) {
		// Notification id, event and installation must all match in one record, so events of other
		// messages or installations don't end a wait.
		return server.pushTracking().stream().anyMatch(t -> t.get("notificationId").getAsString().equals(notification)
				&& t.get("event").getAsString().equals(event) && t.get("installationId").getAsString().equals(installation));
	}
}
