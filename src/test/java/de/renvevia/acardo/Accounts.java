package de.renvevia.acardo;

import static de.renvevia.acardo.TestBackend.server;
import static de.renvevia.acardo.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.model.RegistrationData;

/** New accounts through the app's own ApiCalls, and typing into views. */
public final class Accounts {

	public static final String PASSWORD = "Sommer2024";
	private static final AtomicInteger COUNT = new AtomicInteger();

	public static String uniqueEmail(String tag) {
		return tag + "." + System.nanoTime() + "." + COUNT.incrementAndGet() + "@example.com";
	}

	/** Registers a new account through ApiCalls.register; returns the HTTP status. */
	public static int register(String email) {
		RegistrationData data = new RegistrationData();
		data.setFirstName("Erika");
		data.setLastName("Muster");
		data.setEmailAddress(email);
		data.setPassword(PASSWORD);
		data.setSalutation("Frau");
		data.setBirthdayDate(new GregorianCalendar(1990, 4, 4).getTime());
		int[] status = {0};
		new ApiCalls().register(data, (s, r, e) -> status[0] = s);
		waitFor(() -> status[0] != 0);
		return status[0];
	}

	/** Logs in through ApiCalls.login and stores the token as the login dialog does; returns the HTTP status. */
	public static int login(String email, String password) {
		int[] status = {0};
		new ApiCalls().login(email, password, (s, r, e) -> {
			if (r != null) ApiCalls.setToken(r.getToken());
			status[0] = s;
		});
		waitFor(() -> status[0] != 0);
		return status[0];
	}

	/** A new user, registered, activated through its link (ApiCalls.completeRegistration) and logged in. */
	public static String loggedInUser(String tag) {
		String email = uniqueEmail(tag);
		register(email);
		int[] status = {0};
		new ApiCalls().completeRegistration(server().lastActivationLink(email), (s, r, e) -> status[0] = s);
		waitFor(() -> status[0] != 0);
		login(email, PASSWORD);
		return email;
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits until the activity has started an activity of the given class (skipping other starts). */
	public static void awaitStarted(Activity activity, Class<?> target) {
		waitFor(() -> {
			android.content.Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName());
		});
	}
}
