/*
 * Logs in existing accounts, opens the Profile tab in MainActivity and drives the screens behind
 * its buttons: personal data, password change, notifications, account deletion, logout, and the
 * help and contact forms. Every test first calls openProfile, which logs in, builds the activity,
 * stores it in main and waits for the greeting. Most then call open, which clicks a button until
 * the target fragment is attached. The main field is read by open and by the assertions, so
 * openProfile must come first. Results are checked on both sides: errors and enabled states in the
 * views, and the stored account or support requests on the server.
 */
package de.renvevia.acardo.app.profile;

import static de.renvevia.acardo.Accounts.PASSWORD;
import static de.renvevia.acardo.Accounts.type;
import static de.renvevia.acardo.TestBackend.server;
import static de.renvevia.acardo.TestBackend.waitFor;
import static de.renvevia.acardo.app.profile.LoginRegistrationTest.profileTab;
import static de.renvevia.acardo.app.profile.LoginRegistrationTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.renvevia.acardo.Accounts;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.app.SplashActivity;
import de.renvevia.acardo.app.cashbackHistory.CashbackHistoryMainFragment;
import de.renvevia.android.R;

/** The Profile tab and the screens it opens, against the backend stand-in. */
@RunWith(BackendTestRunner.class)
public class ProfileTest {

	/**
	 * Set by openProfile and null before that call.
	 */
	private MainActivity main;

	private View openProfile(String email, String password) {
		// Logging in before the activity is built lets MainActivity start with a session; a
		// greeting that begins with Hallo shows the profile data has arrived.
		assertEquals(200, Accounts.login(email, password));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View profile = profileTab(main);
		waitFor(() -> ((TextView) profile.findViewById(R.id.text_salutation)).getText().toString().startsWith("Hallo "));
		return profile;
	}

	/**
	 * The click is repeated on each poll round, and idling the main looper runs the work each
	 * click posts before the fragment list is checked. The view of the newest matching fragment is
	 * returned.
	 */
	private View open(View profile, int button, Class<? extends androidx.fragment.app.Fragment> screen) {
		waitFor(() -> { // the data screen opens only once the profile's requests have answered
			profile.findViewById(button).performClick();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			return main.getSupportFragmentManager().getFragments().stream().anyMatch(screen::isInstance);
		});
		return shown(main, screen).requireView();
	}

	@Test
	public void overviewShowsNameBalanceAndOpensReceiptHistory() {
		View profile = openProfile("demo@example.com", "Demo1234");
		assertEquals("Hallo Erika", ((TextView) profile.findViewById(R.id.text_salutation)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.container_personal).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.container_login).getVisibility());
		// Waiting for the redemption button to enable gives the balance time to load before the
		// credit text is read.
		waitFor(() -> profile.findViewById(R.id.button_cashback_redemption).isEnabled());
		assertTrue(((TextView) profile.findViewById(R.id.cashback_credit)).getText().toString().contains("€"));
		profile.findViewById(R.id.history).performClick();
		ProfileFragment fragment = shown(main, ProfileFragment.class);
		// The receipt history opens as a child of ProfileFragment, so it is searched in that
		// fragment's child manager, not the activity's.
		waitFor(() -> fragment.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CashbackHistoryMainFragment));
	}

	@Test
	public void userDataRejectsBadIbanThenSavesPaymentInformationWithServerBic() {
		String email = Accounts.loggedInUser("iban");
		View profile = openProfile(email, PASSWORD);
		View v = open(profile, R.id.personal, UserDataFragment.class);
		assertEquals(email, ((TextView) v.findViewById(R.id.text_email)).getText().toString());
		v.findViewById(R.id.iban).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.container_iban_edit).getVisibility());
		type(v, R.id.empfanger_edit, "Erika Muster");
		EditText iban = v.findViewById(R.id.iban_edit);
		// This IBAN differs from the valid one only in its last digit and is rejected with the
		// validation error. The valid one, confirmed with the IME done action, makes the screen
		// fill in the BIC with no error.
		type(v, R.id.iban_edit, "DE89370400440532013001");
		assertEquals(main.getString(R.string.cashback_redemption_form_iban_validation_error), iban.getError().toString());
		type(v, R.id.iban_edit, "DE89370400440532013000");
		iban.onEditorAction(EditorInfo.IME_ACTION_DONE);
		EditText bic = v.findViewById(R.id.bic_edit);
		waitFor(() -> bic.getText().toString().equals("COBADEFFXXX"));
		assertNull(bic.getError());
		v.findViewById(R.id.button_save).performClick();
		// paymentInformation stays JSON null until the save reaches the server.
		waitFor(() -> !server().account(email).get("paymentInformation").isJsonNull());
		JsonObject payment = server().account(email).getAsJsonObject("paymentInformation");
		assertEquals("DE89370400440532013000", payment.get("iban").getAsString());
		assertEquals("Erika Muster", payment.get("remittee").getAsString());
	}

	/**
	 * Opens the picker by clicking the field, sets the date and confirms it. Months are zero-based
	 * as in DatePicker, so 6 means July. Idling the looper lets the field's listener set its text
	 * and error before returning.
	 */
	private static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void userDataWithoutNamesAndBirthDateTakesThemAndSavesThem() {
		View v = open(openProfile("ohne.daten@example.com", "Demo1234"), R.id.personal, UserDataFragment.class);
		// For an account without names the edit rows start hidden, and tapping the first name
		// swaps the display row for the edit row.
		assertEquals(View.GONE, v.findViewById(R.id.container_first_name_edit).getVisibility());
		v.findViewById(R.id.text_firstname).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.container_first_name_edit).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.first_name_container).getVisibility());
		type(v, R.id.first_name_edit, "Jana");
		type(v, R.id.last_name_edit, "Beispiel");
		EditText birth = v.findViewById(R.id.birthdate_text);
		// A date ten years back gives the required-field error and disables save; 1992, month 6,
		// day 15 is stored as 1992-07-15.
		pickDate(birth, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10, 0, 1);
		assertEquals("Dies ist ein Pflichtfeld", birth.getError().toString());
		assertFalse(v.findViewById(R.id.button_save).isEnabled());
		pickDate(birth, 1992, 6, 15);
		assertNull(birth.getError());
		v.findViewById(R.id.button_save).performClick();
		waitFor(() -> server().account("ohne.daten@example.com").has("birthDate")
				&& server().account("ohne.daten@example.com").get("firstName").getAsString().equals("Jana"));
		assertEquals("Beispiel", server().account("ohne.daten@example.com").get("lastName").getAsString());
		assertEquals("1992-07-15", server().account("ohne.daten@example.com").get("birthDate").getAsString().substring(0, 10));
	}

	@Test
	public void userDataKeepsStoredFirstNameSkipsTooYoungDateAndSurvivesBothSaveAnswers() throws Exception {
		String email = "nur.vorname@example.com";
		View v = open(openProfile(email, "Demo1234"), R.id.personal, UserDataFragment.class);
		v.findViewById(R.id.text_lastname).performClick();
		// This account already has a first name, which prefills the edit field, so only the last
		// name is typed.
		assertEquals("Jana", ((EditText) v.findViewById(R.id.first_name_edit)).getText().toString());
		type(v, R.id.last_name_edit, "Beispiel");
		pickDate(v.findViewById(R.id.birthdate_text), java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10, 0, 1);
		// The too-young date disables save at first; filling in the payment data enables it again,
		// while the date is not sent, as the final check on birthDate shows.
		assertFalse(v.findViewById(R.id.button_save).isEnabled());
		v.findViewById(R.id.iban).performClick();
		type(v, R.id.empfanger_edit, "Jana Beispiel");
		type(v, R.id.iban_edit, "DE89370400440532013000");
		type(v, R.id.bic_edit, "COBADEFFXXX");
		v.findViewById(R.id.button_save).performClick();
		long end = System.currentTimeMillis() + 15000; // both answers arrive before the screen handles either
		while (!(server().account(email).get("lastName").getAsString().equals("Beispiel")
				&& !server().account(email).get("paymentInformation").isJsonNull()) && System.currentTimeMillis() < end) Thread.sleep(10);
		// The server records already show both changes at this point, and pending requests are
		// completed before the main looper is driven.
		TestBackend.finishRequests();
		UserDataFragment screen = shown(main, UserDataFragment.class);
		org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
		// Running one task at a time and flushing fragment transactions after each lets the loop
		// stop as soon as the screen is removed; idle then handles the remaining answer with the
		// screen gone.
		while (screen.isAdded() && !looper.isIdle()) { // the first answer closes the screen before the second one is handled
			looper.runOneTask();
			main.getSupportFragmentManager().executePendingTransactions();
		}
		looper.idle();
		assertEquals("Jana", server().account(email).get("firstName").getAsString());
		assertFalse(server().account(email).has("birthDate"));
		// Both success dialogs must have been shown, one for the name and one for the payment
		// data, collected from every shown dialog that has the message view.
		java.util.List<String> shown = ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.upload_dialog_description_message))
				.filter(t -> t != null).map(t -> t.getText().toString()).toList();
		assertTrue(shown.contains(main.getString(R.string.update_name_success)) && shown.contains("Information successfully updated"));
	}

	@Test
	public void changePasswordChecksRuleAndConfirmationThenChanges() {
		String email = Accounts.loggedInUser("pw");
		View v = open(open(openProfile(email, PASSWORD), R.id.personal, UserDataFragment.class), R.id.button_reset_password,
				UpdatePasswordFragment.class);
		View submit = v.findViewById(R.id.button_submit);
		// A four-letter password keeps submit disabled. A mismatched confirmation still enables it
		// but is rejected on submit with an error on the confirmation field, so matching is
		// checked only on click.
		type(v, R.id.edit_text_new_password, "kurz");
		assertFalse(submit.isEnabled());
		type(v, R.id.edit_text_new_password, "Herbst2025");
		type(v, R.id.edit_text_confirm_new_password, "Herbst2026");
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertEquals(main.getString(R.string.change_password_not_matching_error),
				((EditText) v.findViewById(R.id.edit_text_confirm_new_password)).getError().toString());
		type(v, R.id.edit_text_confirm_new_password, "Herbst2025");
		submit.performClick();
		waitFor(() -> main.getString(R.string.change_password_success_message).equals(successText()));
		// The token is cleared before logging in again: the old password then gets 401 and the new
		// one 200.
		ApiCalls.setToken(null);
		assertEquals(401, Accounts.login(email, PASSWORD));
		assertEquals(200, Accounts.login(email, "Herbst2025"));
	}

	@Test
	public void notificationSwitchStoresMarketingConsent() {
		String email = Accounts.loggedInUser("consent");
		View v = open(openProfile(email, PASSWORD), R.id.notifications, NotificationsFragment.class);
		CompoundButton mail = v.findViewById(R.id.switch_email);
		// A fixed pause of 1.5 seconds gives the screen time to load the stored consents before
		// the switch state is read.
		long fetched = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > fetched);
		assertFalse(mail.isChecked());
		mail.performClick();
		// Turning email on stores an accepted email_notification consent, while push_notification
		// stays refused.
		waitFor(() -> server().account(email).get("consents").toString().contains("\"email_notification\",\"accepted\":true"));
		assertTrue(server().account(email).get("consents").toString().contains("\"push_notification\",\"accepted\":false"));
	}

	/** The message of the SuccessDialog shown last. */
	private static String successText() {
		// Returns an empty string when there is no dialog or the latest one lacks the message
		// view, so callers can poll on it safely.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog == null ? null : dialog.findViewById(R.id.upload_dialog_description_message);
		return text instanceof TextView ? ((TextView) text).getText().toString() : "";
	}

	@Test
	public void deleteAccountNeedsSwitchThenDeletesAndRestarts() {
		String email = Accounts.loggedInUser("delete");
		View v = open(openProfile(email, PASSWORD), R.id.personal, UserDataFragment.class);
		v.findViewById(R.id.btn_delete_account).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeleteAccountDialog);
		View delete = dialog.findViewById(R.id.dialog_delete_account_button);
		// The delete button stays disabled until the confirming switch is on. Deleting then
		// removes the server account, ends the session and restarts at SplashActivity.
		assertFalse(delete.isEnabled());
		((CompoundButton) dialog.findViewById(R.id.dialog_delete_account_switch)).setChecked(true);
		delete.performClick();
		waitFor(() -> server().account(email) == null);
		waitFor(() -> !ApiCalls.isLoggedIn());
		Accounts.awaitStarted(main, SplashActivity.class);
	}

	@Test
	public void logoutClearsTokenAndRestarts() {
		View profile = openProfile("demo@example.com", "Demo1234");
		profile.findViewById(R.id.logout_btn).performClick();
		// The session is checked right after the click, while the restart at SplashActivity is
		// awaited.
		assertFalse(ApiCalls.isLoggedIn());
		Accounts.awaitStarted(main, SplashActivity.class);
	}

	@Test
	public void helpFormChecksFieldsThenPassesCaptchaAndStoresRequest() {
		View v = open(openProfile("demo@example.com", "Demo1234"), R.id.help, HelpFragment.class);
		// The help button shows cardView3; the contact button opens the same HelpFragment with
		// that section hidden.
		assertEquals(View.VISIBLE, v.findViewById(R.id.cardView3).getVisibility());
		// The count taken before sending lets the new request be picked out as the last entry once
		// the count grows.
		int before = server().supportRequests().size();
		type(v, R.id.first_name_help_et, "Erika");
		type(v, R.id.last_name_help_et, "Mustermann");
		type(v, R.id.email_help_et, "demo@example.com");
		type(v, R.id.subject_help_et, "Kassenbon");
		v.findViewById(R.id.send_help_bt).performClick();
		// The first send lacks a message, so the error lands on the message field. With a message
		// and radio2 chosen, the request is stored as FORM_HELP and a thank-you dialog appears.
		assertEquals(main.getString(R.string.empty_input_error_message), ((EditText) v.findViewById(R.id.message_help_et)).getError().toString());
		type(v, R.id.message_help_et, "Mein Bon vom Montag fehlt.");
		((RadioButton) v.findViewById(R.id.radio2)).setChecked(true);
		v.findViewById(R.id.send_help_bt).performClick();
		waitFor(() -> server().supportRequests().size() > before);
		JsonObject request = server().supportRequests().get(server().supportRequests().size() - 1);
		assertEquals("FORM_HELP", request.get("formType").getAsString());
		assertEquals("Mein Bon vom Montag fehlt.", request.get("message").getAsString());
		waitFor(() -> successText().startsWith("Vielen Dank"));
	}

	@Test
	public void contactFormHidesHelpSectionChecksAddressThenStoresRequest() {
		View v = open(openProfile("demo@example.com", "Demo1234"), R.id.contact, HelpFragment.class);
		assertEquals(View.GONE, v.findViewById(R.id.cardView3).getVisibility());
		int before = server().supportRequests().size();
		type(v, R.id.first_name_help_et, "Erika");
		type(v, R.id.last_name_help_et, "Mustermann");
		type(v, R.id.email_help_et, "demo@example");
		type(v, R.id.subject_help_et, "Frage");
		type(v, R.id.message_help_et, "Gibt es bald neue Angebote?");
		v.findViewById(R.id.send_help_bt).performClick();
		// An address without a dot after the @ sets the email error. The next send fails with the
		// gender toast because no radio button is chosen, and only with radio1 checked is the
		// request stored as FORM_CONTACT.
		assertEquals(main.getString(R.string.input_field_email_error_invalid_email), ((EditText) v.findViewById(R.id.email_help_et)).getError().toString());
		type(v, R.id.email_help_et, "demo@example.com");
		v.findViewById(R.id.send_help_bt).performClick();
		assertEquals(main.getString(R.string.gender_choose_error_message), ShadowToast.getTextOfLatestToast());
		((RadioButton) v.findViewById(R.id.radio1)).setChecked(true);
		v.findViewById(R.id.send_help_bt).performClick();
		waitFor(() -> server().supportRequests().size() > before);
		assertEquals("FORM_CONTACT", server().supportRequests().get(server().supportRequests().size() - 1).get("formType").getAsString());
	}
}
