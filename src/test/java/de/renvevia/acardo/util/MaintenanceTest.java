/*
 * Runs the splash screen with remote config forced into maintenance through system properties, and
 * checks that only the maintenance screen follows. The first started activity must be
 * MaintenanceActivity, nothing else may start within the next 1.5 seconds, and pressing back on
 * the maintenance screen must not finish it.
 */
package de.renvevia.acardo.util;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.app.SplashActivity;

@RunWith(BackendTestRunner.class)
public class MaintenanceTest {

	@Test
	public void maintenanceModeShowsMaintenanceScreenOnly() {
		// Only the maintenance flag is cleared in finally; the NTP host property stays set after
		// this test.
		System.setProperty("renvevia.ntpHost", "127.0.0.1");
		System.setProperty("renvevia.remoteconfig.underMaintenance", "true");
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
			assertEquals(MaintenanceActivity.class.getName(), next[0].getComponent().getClassName());
			// The 1.5 second busy wait gives any delayed navigation from the splash time to fire,
			// so the null check shows no second activity was started.
			long end = System.currentTimeMillis() + 1500;
			waitFor(() -> System.currentTimeMillis() > end);
			assertNull(shadowOf(splash).getNextStartedActivity());
			MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, next[0]).setup().get();
			maintenance.onBackPressed();
			assertFalse(maintenance.isFinishing());
		} finally {
			System.clearProperty("renvevia.remoteconfig.underMaintenance");
		}
	}
}
