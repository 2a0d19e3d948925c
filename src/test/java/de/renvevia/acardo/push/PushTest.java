/*
 * Tests push messages from delivery to tap. push builds a messaging-event intent, runs the
 * messaging receiver as a service, waits for the notification it posts and returns the intent
 * saved in that notification's content PendingIntent. started plays the tap by building the target
 * activity and returning whatever it starts next, so a chain of hops can be followed one activity
 * at a time. setUp installs a synchronous test WorkManager and logs in the demo account before
 * each test. waitForPushClicked polls the backend's events for a PUSH_CLICKED entry that mentions
 * the title.
 */
package de.renvevia.acardo.push;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.elvivio.app.FragmentContainerActivity;
import de.elvivio.cloud.notification.NotificationTrackingActivity;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.deeplink.DeepLinkActivity;
import de.renvevia.acardo.deeplink.fragment.LegacyCashbackDetailFragment;

@RunWith(BackendTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Must run before anything asks WorkManager for its instance. The synchronous executor
		// lets a test query the unique work that the tracking activity enqueues.
		WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
		new ApiCalls().login("demo@example.com", "Demo1234", (code, r, e) -> ApiCalls.setToken(r.getToken()));
		waitFor(ApiCalls::isLoggedIn);
	}

	/** Delivers a data message as Android would and returns the tap's intent of the notification it posts. */
	private Intent push(String title, String... data) {
		Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", title).putExtra("body", "Jetzt ansehen");
		// Extras come in key and value pairs, so push(t, "k", "v") sets k to v; an odd count reads
		// past the end of the array and throws.
		for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
		Robolectric.buildService(FirebaseMessagingReceiver.class, message).create().startCommand(0, 1);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// The notification may be posted after startCommand returns, so the list is polled rather
		// than read once.
		waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		// Only the first notification is read, so a test that posts a second one must cancel the
		// first, as latestPushTapOpensLatestLink does.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		// getSavedIntent returns the intent the PendingIntent wraps, which is what a tap would
		// launch, without sending it.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static Intent started(Class<? extends Activity> type, Intent intent) {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void waitForPushClicked(String title) {
		waitFor(() -> TestBackend.server().events().stream().anyMatch(e -> e.get("type").getAsString().equals("PUSH_CLICKED")
				&& e.toString().contains(title)));
	}

	@Test
	public void deepLinkPushOpensDetailAndTracksClick() throws Exception {
		Intent tap = push("Hafermilch-Cashback", "id", "n-7", "deep_link", "renvevia://cashback/101");
		assertEquals(NotificationTrackingActivity.class.getName(), tap.getComponent().getClassName());
		Intent target = started(NotificationTrackingActivity.class, tap);
		// The tracking activity must have enqueued unique work under this name. get() blocks on
		// the future, which is why the test declares throws Exception.
		assertFalse(WorkManager.getInstance(context).getWorkInfosForUniqueWork("ElvivioPush_trackNotificationOpened").get().isEmpty());
		assertEquals(DeepLinkActivity.class.getName(), target.getComponent().getClassName());
		Intent detail = started(DeepLinkActivity.class, target);
		assertEquals(LegacyCashbackDetailFragment.class, detail.getSerializableExtra(FragmentContainerActivity.EXTRA_FRAGMENT_CLASS));
		waitForPushClicked("Hafermilch-Cashback");
	}

	@Test
	public void latestPushTapOpensLatestLink() {
		push("Erste", "deep_link", "renvevia://cashback/101");
		// After the cancel, the second notification is the only one push sees, and its tap must
		// carry the second link in the UriFromNotification extra.
		context.getSystemService(NotificationManager.class).cancelAll();
		Intent tap = push("Zweite", "deep_link", "renvevia://cashback/102");
		assertEquals("renvevia://cashback/102", String.valueOf(tap.getParcelableExtra("UriFromNotification")));
	}

	@Test
	public void pushWithLinkWithoutDealIdIsShownAndTracked() {
		// A link with no id in its path must still reach tracking; the intent the tracking
		// activity starts next is not checked here.
		Intent tap = push("Neue Prospekte", "deep_link", "renvevia://brochures");
		started(NotificationTrackingActivity.class, tap);
		waitForPushClicked("Neue Prospekte");
	}

	@Test
	public void plainPushOpensMainAndTracksClick() {
		// Without a deep_link extra the tap goes straight to MainActivity, which must report the
		// click on its own.
		Intent tap = push("Neue Prospekte");
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		started(MainActivity.class, tap);
		waitForPushClicked("Neue Prospekte");
	}
}
