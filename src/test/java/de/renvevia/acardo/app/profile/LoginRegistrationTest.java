/*
 * Takes a user through login, registration and password reset, checking both when each form
 * enables its button and which records the backend holds afterwards. The package-private helpers
 * shown, alertMessage and profileTab are shared with the other profile tests. shown polls the
 * fragment manager for a fragment of a given class. profileTab selects the Profile item in the
 * bottom navigation and returns the ProfileFragment's view once it is visible. A login is judged
 * by ApiCalls.isLoggedIn and by the activity started next, and registration and consent by the
 * fields read back from server().account.
 */
package de.renvevia.acardo.app.profile;

import static de.renvevia.acardo.Accounts.PASSWORD;
import static de.renvevia.acardo.Accounts.type;
import static de.renvevia.acardo.TestBackend.server;
import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import de.renvevia.acardo.Accounts;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.app.NewOnboardingActivity;
import de.renvevia.acardo.app.components.CachingWebViewDialogFragment;
import de.renvevia.acardo.app.login.BlockingLoginDialogFragment;
import de.renvevia.acardo.model.Branch;
import de.renvevia.android.R;

/** Login from the onboarding gate and the Profile tab, registration, password reset. */
@RunWith(BackendTestRunner.class)
public class LoginRegistrationTest {

	/**
	 * Polls until a fragment of the given class is attached, scanning from the end of the list so
	 * the most recently added match wins. The one-element array carries the match out of the
	 * lambda, which may only capture effectively final locals. The assignment inside the return
	 * yields true as soon as a match is stored, which ends the wait.
	 */
	static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		Object[] found = {null};
		waitFor(() -> {
			List<Fragment> all = activity.getSupportFragmentManager().getFragments();
			for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return (found[0] = all.get(i)) != null;
			return false;
		});
		return type.cast(found[0]);
	}

	/**
	 * Waits until any alert dialog has been shown, then returns the message text of the latest
	 * one.
	 */
	static String alertMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	static View profileTab(MainActivity main) {
		((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
		ProfileFragment profile = shown(main, ProfileFragment.class);
		waitFor(() -> profile.isVisible());
		return profile.requireView();
	}

	@Test
	public void gateLoginWrongPasswordShowsServerMessageThenLoginOpensMainAndSyncsFavourites() {
		NewOnboardingActivity activity = Robolectric.buildActivity(NewOnboardingActivity.class).setup().get();
		// Five Next clicks step through the onboarding pages to the blocking login dialog.
		for (int page = 0; page < 5; page++) activity.findViewById(R.id.btnNext).performClick();
		View login = shown(activity, BlockingLoginDialogFragment.class).requireView();
		View button = login.findViewById(R.id.button_login);

		// An address without a dot after the @ keeps the login button disabled even with a
		// password entered.
		type(login, R.id.edit_text_email, "demo@example");
		type(login, R.id.edit_text_password, "Demo1234");
		assertFalse(button.isEnabled());
		// A well-formed address with the wrong password passes the local check, so the server's
		// error text appears in an alert and no session is kept.
		type(login, R.id.edit_text_email, "demo@example.com");
		type(login, R.id.edit_text_password, "Demo12345");
		button.performClick();
		assertEquals("E-Mail-Adresse oder Passwort ist falsch.", alertMessage());
		assertFalse(ApiCalls.isLoggedIn());

		// With the right password, MainActivity starts, the onboarding activity finishes and the
		// account's favourites are synced into Branch.
		type(login, R.id.edit_text_password, "Demo1234");
		button.performClick();
		Accounts.awaitStarted(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
		waitFor(() -> !Branch.getFavorites().isEmpty());
		// The first synced favourite must carry the branch id that the backend stores for this
		// account.
		assertEquals("9f6ebe1e-30d2-4461-8854-6323d27d2d94", Branch.getFavorites().iterator().next().getPosId());
	}

	@Test
	public void profileTabLoginOfNewUserAsksForAcceptanceThenStoresIt() {
		String email = Accounts.loggedInUser("accept");
		// The token from loggedInUser is dropped, so MainActivity starts logged out and shows the
		// login container while the account still exists on the server.
		ApiCalls.setToken(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View profile = profileTab(main);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.container_login).getVisibility());
		profile.findViewById(R.id.button_login).performClick();
		LoginDialogFragment dialog = shown(main, LoginDialogFragment.class);
		type(dialog.requireView(), R.id.edit_text_email, email);
		type(dialog.requireView(), R.id.edit_text_password, PASSWORD);
		dialog.requireView().findViewById(R.id.button_login).performClick();

		// This account has not yet accepted the terms, so a TermsDialog follows the login, and its
		// submit button stays disabled until both checkboxes are ticked.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog);
		Dialog terms = ShadowDialog.getLatestDialog();
		View submit = terms.findViewById(R.id.submitBtn);
		((CheckBox) terms.findViewById(R.id.checkbox1)).setChecked(true);
		assertFalse(submit.isEnabled());
		((CheckBox) terms.findViewById(R.id.checkBox2)).setChecked(true);
		submit.performClick();
		// Acceptance is confirmed by the server's tos and dpr fields; after that the login dialog
		// closes and the session stays.
		waitFor(() -> server().account(email).get("tos").getAsBoolean() && server().account(email).get("dpr").getAsBoolean());
		waitFor(() -> !dialog.isAdded());
		assertTrue(ApiCalls.isLoggedIn());
	}

	@Test
	public void registrationFormChecksInputThenRegistersAndShowsSuccess() {
		// uniqueEmail gives each run a new address to register.
		String email = Accounts.uniqueEmail("form");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		profileTab(main).findViewById(R.id.button_login).performClick();
		shown(main, LoginDialogFragment.class).requireView().findViewById(R.id.button_registration).performClick();
		RegistrationDialogFragment form = shown(main, RegistrationDialogFragment.class);
		View v = form.requireView();
		View register = v.findViewById(R.id.button_register);

		type(v, R.id.edit_text_first_name, "Jonas");
		type(v, R.id.edit_text_last_name, "Beispiel");
		type(v, R.id.edit_text_email, email);
		// A four-letter password and a birthday fifteen years back each keep register disabled.
		// Fixing only the password leaves it disabled, so the age is checked on its own.
		type(v, R.id.edit_text_password, "kurz");
		Calendar young = Calendar.getInstance();
		young.add(Calendar.YEAR, -15);
		type(v, R.id.text_view_birthday_picker, java.text.SimpleDateFormat.getDateInstance().format(young.getTime()));
		((CheckBox) v.findViewById(R.id.checkbox_accept_agb)).setChecked(true);
		assertFalse(register.isEnabled());
		type(v, R.id.edit_text_password, "Winter2024");
		assertFalse(register.isEnabled());
		// GregorianCalendar months start at zero, so month 2 is March, and the server stores this
		// date as 1985-03-14.
		type(v, R.id.text_view_birthday_picker, java.text.SimpleDateFormat.getDateInstance().format(new java.util.GregorianCalendar(1985, 2, 14).getTime()));
		((CheckBox) v.findViewById(R.id.checkbox_accept_marketing)).setChecked(true);
		assertTrue(register.isEnabled());
		register.performClick();

		View success = shown(main, RegistrationSuccessFragment.class).requireView();
		assertEquals("Hurra!", ((TextView) success.findViewById(R.id.text_title)).getText().toString());
		assertEquals("Jonas", server().account(email).get("firstName").getAsString());
		assertEquals("1985-03-14", server().account(email).get("birthDate").getAsString().substring(0, 10));
		// The new account is stored with active set to false, and the ticked marketing checkbox
		// becomes an accepted email_notification consent.
		assertFalse(server().account(email).get("active").getAsBoolean());
		assertTrue(server().account(email).get("consents").toString().contains("\"email_notification\",\"accepted\":true"));
	}

	/**
	 * Taps a word inside a TextView by sending a touch down and a touch up at the same point. The
	 * offset is two characters into the word, so the point falls inside it rather than on its
	 * edge. x comes from the layout's horizontal position plus left padding, and y is the middle
	 * of that line plus top padding. The view must already have a layout; a missing word gives
	 * indexOf -1, which taps offset 1.
	 */
	private static void tap(TextView text, String word) {
		int offset = text.getText().toString().indexOf(word) + 2;
		Layout layout = text.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registrationTextLinksOpenTermsAndPrivacyInTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		profileTab(main).findViewById(R.id.button_login).performClick();
		shown(main, LoginDialogFragment.class).requireView().findViewById(R.id.button_registration).performClick();
		TextView agb = shown(main, RegistrationDialogFragment.class).requireView().findViewById(R.id.text_agb);
		// tap needs a layout and a non-zero width, and these exist only after the dialog's view
		// has been laid out.
		waitFor(() -> agb.getLayout() != null && agb.getWidth() > 0);

		tap(agb, "Nutzungsbedingungen");
		CachingWebViewDialogFragment terms = shown(main, CachingWebViewDialogFragment.class);
		// shown also accepts subclasses, so the exact class is compared to make sure the terms
		// link opened the plain WebView dialog.
		assertEquals(CachingWebViewDialogFragment.class, terms.getClass());
		assertEquals(main.getString(R.string.terms_url), shadowOf(terms.getWebView()).getLastLoadedUrl());
		terms.dismiss();
		tap(agb, "Datenschutz");
		// The privacy link opens a LegalFragment that loads the privacy URL.
		assertEquals(main.getString(R.string.privacy_url), shadowOf(shown(main, LegalFragment.class).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void passwordResetChecksAddressThenShowsSuccess() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		profileTab(main).findViewById(R.id.button_login).performClick();
		shown(main, LoginDialogFragment.class).requireView().findViewById(R.id.button_password_lost).performClick();
		View v = shown(main, PasswordForgetFragment.class).requireView();
		// An address without @ keeps the reset button disabled.
		type(v, R.id.edit_text_email, "demo-at-example.com");
		assertFalse(v.findViewById(R.id.button_reset_password).isEnabled());
		type(v, R.id.edit_text_email, "demo@example.com");
		v.findViewById(R.id.button_reset_password).performClick();
		shown(main, PasswordResetSuccessFragment.class).requireView().findViewById(R.id.button_to_inbox).performClick();
		// The inbox button must start an intent with the email-app category; it is polled because
		// the start can come after the click returns.
		waitFor(() -> {
			android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
			return next != null && next.hasCategory(android.content.Intent.CATEGORY_APP_EMAIL);
		});
	}
}
