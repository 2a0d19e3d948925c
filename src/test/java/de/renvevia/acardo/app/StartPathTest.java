/*
 * Robolectric tests of the start path: SplashActivity must report APP_STARTED to the test backend
 * and start NewOnboardingActivity, and onboarding must step through five pages and, for a
 * logged-out user, end in a login dialog.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.app.login.BlockingLoginDialogFragment;
import de.renvevia.android.R;
import stub.backend.BackendServer;

@RunWith(BackendTestRunner.class)
public class StartPathTest {

	@Test
	public void splashSendsAppStartedAndOpensOnboarding() {
		BackendServer server = TestBackend.server();
		// Events recorded before the splash starts are skipped in the check below.
		int events = server.events().size();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The assignment keeps the intent for the assert, since getNextStartedActivity consumes it
		// and a second call would not return it again.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(NewOnboardingActivity.class.getName(), next[0].getComponent().getClassName());
		waitFor(() -> server.events().stream().skip(events).anyMatch(e -> e.get("type").getAsString().equals("APP_STARTED")));
	}

	@Test
	public void onboardingPagesThenLoginDialogWhenLoggedOut() {
		NewOnboardingActivity activity = Robolectric.buildActivity(NewOnboardingActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewPager);
		Button next = activity.findViewById(R.id.btnNext);
		assertEquals(5, pager.getAdapter().getCount());
		// Each click moves exactly one page, so four clicks reach the last page, index 4.
		for (int page = 1; page < 5; page++) {
			next.performClick();
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals("LOS GEHT'S!", next.getText().toString());
		// On the last page the click opens the blocking login dialog, because no user is logged
		// in.
		next.performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(null) != null
				|| !activity.getSupportFragmentManager().getFragments().isEmpty());
		assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof BlockingLoginDialogFragment);
		assertNotNull(((BlockingLoginDialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog());
	}
}
