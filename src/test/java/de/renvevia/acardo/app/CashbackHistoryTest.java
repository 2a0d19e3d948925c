/*
 * Tests the cashback history and payout screens, the support contact form and redemption to a bank
 * account. Each test drives screens through CashbackScreens and then checks what the BackendServer
 * recorded: receipts, payouts, support requests and the account's paymentInformation. Tests that
 * only read or validate use the seeded account SEED, whose credit is 2,50 €. Tests that redeem
 * first create a new user through CashbackScreens.userWithReceipt, whose credit is 1,00 € and
 * whose payout list starts empty. payoutTab opens the payout page of the history screen, and
 * storedDetailsScreen builds on it; userWithStoredDetails saves bank details through ApiCalls
 * before any screen opens.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static de.renvevia.acardo.app.CashbackScreens.SEED;
import static de.renvevia.acardo.app.CashbackScreens.child;
import static de.renvevia.acardo.app.CashbackScreens.dialogWith;
import static de.renvevia.acardo.app.CashbackScreens.history;
import static de.renvevia.acardo.app.CashbackScreens.text;
import static de.renvevia.acardo.app.CashbackScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.cashbackHistory.CashbackHistoryFragment;
import de.renvevia.acardo.app.cashbackHistory.CashbackHistoryMainFragment;
import de.renvevia.acardo.app.cashbackHistory.PayoutHistoryFragment;
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionFormFragment;
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionWithPreviousPaymentFragment;
import de.renvevia.acardo.app.cashbackRedemption.PaymentInformation;
import de.renvevia.android.R;
import stub.backend.BackendServer;

@RunWith(BackendTestRunner.class)
public class CashbackHistoryTest {

	/**
	 * The account number in the compact upper-case form the server is expected to store, whatever
	 * spacing or case the user types.
	 */
	private static final String IBAN = "DE89370400440532013000";
	/**
	 * The server lives for the whole run, so counts such as supportRequests are read before an
	 * action and compared after it.
	 */
	private final BackendServer server = TestBackend.server();

	@Test
	public void historyShowsReceiptsPayoutsAndSums() {
		CashbackScreens.login(SEED, "Demo1234");
		CashbackHistoryMainFragment main = history(CashbackScreens.main(), "2,50 €");
		View receipts = child(main.getChildFragmentManager(), CashbackHistoryFragment.class).requireView();
		RecyclerView list = receipts.findViewById(R.id.list_savings);
		// The list must show one item per receipt the server holds for SEED and must have laid out
		// rows before any text is searched.
		waitFor(() -> list.getAdapter().getItemCount() == server.receipts(SEED).size() && list.getChildCount() > 0);
		assertEquals("2,50 €", text(receipts.findViewById(R.id.cashback_credit)));
		waitFor(() -> "1,00 €".equals(text(receipts.findViewById(R.id.cashback_history_total_payout_text))));
		assertNotNull(withText(list, "In Prüfung"));
		assertNotNull(withText(list, "Abgelehnt"));
		assertNotNull(withText(list, "Der Kassenbon ist nicht lesbar."));
		// Only rows near the visible area are bound, so the list scrolls to the end before the
		// last row's credited text can be found.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		waitFor(() -> withText(list, "1,00 € gutgeschrieben") != null);

		((ViewPager) main.requireView().findViewById(R.id.cashback_history_viewPager)).setCurrentItem(1);
		View payouts = child(main.getChildFragmentManager(), PayoutHistoryFragment.class).requireView();
		waitFor(() -> "1,00 €".equals(text(payouts.findViewById(R.id.payout_sum))));
		assertEquals("2,50 €", text(payouts.findViewById(R.id.cashback_credit)));
		assertTrue(payouts.findViewById(R.id.button_cashback_redemption).isEnabled());
		RecyclerView rows = payouts.findViewById(R.id.payout_history_rv);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("1,00 € ausgezahlt", text(rows.getChildAt(0).findViewById(R.id.payout_history_status)));
		// A paid payout offers no contact button; a payout that is only submitted does (see
		// redeemWithStoredDetailsThenAskAboutThePayout).
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.button_contact_form).getVisibility());
	}

	@Test
	public void contactSupportAboutReceiptRefusesEmptyTextThenStoresRequest() {
		CashbackScreens.login(SEED, "Demo1234");
		View receipts = child(history(CashbackScreens.main(), "2,50 €").getChildFragmentManager(), CashbackHistoryFragment.class).requireView();
		waitFor(() -> withText(receipts, "Abgelehnt") != null);
		// Starting from the reason text, the loop walks up parents until an ancestor holds the
		// contact button, so the exact nesting of the row does not matter.
		View row = (View) withText(receipts, "Der Kassenbon ist nicht lesbar.").getParent();
		while (row.findViewById(R.id.button_contact_form) == null) row = (View) row.getParent();
		row.findViewById(R.id.button_contact_form).performClick();
		// The contact dialog is found by the deal title it shows.
		Dialog form = dialogWith("10 % Cashback auf Kaffee Krone");
		int stored = server.supportRequests().size();

		// Sending an empty message must show the error. The later size check proves that this
		// first click stored nothing.
		form.findViewById(R.id.contact_form_send).performClick();
		TextView error = form.findViewById(R.id.contact_form_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Bitte beschreibe dein Anliegen.", text(error));

		((EditText) form.findViewById(R.id.contact_form_message)).setText("Der Bon ist doch lesbar, bitte nochmal prüfen.");
		form.findViewById(R.id.contact_form_send).performClick();
		waitFor(() -> !form.isShowing());
		List<JsonObject> requests = server.supportRequests();
		// Exactly one request must have been added, carrying type RECEIPT, the user's address, the
		// deal title and the typed text.
		assertEquals(stored + 1, requests.size());
		JsonObject request = requests.get(requests.size() - 1);
		assertEquals("RECEIPT", request.get("type").getAsString());
		assertEquals(SEED, request.get("email").getAsString());
		assertEquals("10 % Cashback auf Kaffee Krone", request.get("dealTitle").getAsString());
		assertEquals("Der Bon ist doch lesbar, bitte nochmal prüfen.", request.get("text").getAsString());
	}

	@Test
	public void redemptionFormRefusesBadIbanAndBic() {
		CashbackScreens.login(SEED, "Demo1234");
		Fragment profile = CashbackScreens.profile(CashbackScreens.main(), "2,50 €");
		waitFor(() -> profile.requireView().findViewById(R.id.button_cashback_redemption).isEnabled());
		profile.requireView().findViewById(R.id.button_cashback_redemption).performClick();
		View form = child(profile.getParentFragmentManager(), CashbackRedemptionFormFragment.class).requireView();
		EditText iban = form.findViewById(R.id.edit_text_iban);
		EditText bic = form.findViewById(R.id.edit_text_bic);
		((EditText) form.findViewById(R.id.edit_text_name)).setText("Erika Mustermann");
		// This IBAN differs from IBAN only in its last digit, and the BIC has seven characters.
		// The errors are expected right after setText, so validation runs on every text change.
		iban.setText("DE89370400440532013001");
		bic.setText("COBADEF");
		assertEquals("Bitte gib eine gültige IBAN ein.", iban.getError().toString());
		assertEquals("Bitte gib eine gültige BIC ein.", bic.getError().toString());
		assertFalse(form.findViewById(R.id.button_submit).isEnabled());
		// A valid IBAN alone is not enough: submit stays disabled until the BIC is valid too.
		iban.setText(IBAN);
		assertFalse(form.findViewById(R.id.button_submit).isEnabled());
		bic.setText("COBADEFFXXX");
		assertTrue(form.findViewById(R.id.button_submit).isEnabled());
	}

	@Test
	public void redeemToNewBankAccountLowersCredit() {
		String email = CashbackScreens.userWithReceipt("Neukonto", true);
		PayoutHistoryFragment payouts = payoutTab(email, "1,00 €");
		payouts.requireView().findViewById(R.id.button_cashback_redemption).performClick();
		View form = child(payouts.getParentFragmentManager(), CashbackRedemptionFormFragment.class).requireView();
		// A new user has no stored details, so the form starts with an empty name.
		assertEquals("", text(form.findViewById(R.id.edit_text_name)));
		((EditText) form.findViewById(R.id.edit_text_name)).setText("Max Neukonto");
		((EditText) form.findViewById(R.id.edit_text_iban)).setText("de89 3704 0044 0532 0130 00");
		((EditText) form.findViewById(R.id.edit_text_bic)).setText("cobadeffxxx");
		// The IBAN and BIC were typed in lower case and with spaces. The confirmation shows the
		// IBAN in groups of four, and the server must store both values upper-case without spaces.
		form.findViewById(R.id.button_submit).performClick();

		Dialog confirm = dialogWith("DE89 3704 0044 0532 0130 00");
		confirm.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> server.payouts(email).size() == 1);
		assertEquals(IBAN, server.account(email).getAsJsonObject("paymentInformation").get("iban").getAsString());
		assertEquals("COBADEFFXXX", server.account(email).getAsJsonObject("paymentInformation").get("bic").getAsString());
		// The payout amount is expected to be 100 for the 1,00 € credit.
		assertEquals(100, server.payouts(email).get(0).get("amount").getAsInt());
		// Closing the success dialog returns to the payout tab, which must then show 0,00 € and
		// disable redemption.
		dialogWith(payouts.getString(R.string.cashback_validation_success)).findViewById(R.id.finish_button).performClick();
		waitFor(() -> "0,00 €".equals(text(payouts.requireView().findViewById(R.id.cashback_credit))));
		assertFalse(payouts.requireView().findViewById(R.id.button_cashback_redemption).isEnabled());
	}

	@Test
	public void redeemWithStoredDetailsThenAskAboutThePayout() {
		String email = userWithStoredDetails("Bestand");
		PayoutHistoryFragment payouts = payoutTab(email, "1,00 €");
		// With details saved, redeeming opens the stored-details screen, which shows the saved
		// IBAN in groups.
		View screen = storedDetailsScreen(payouts);
		assertEquals("DE89 3704 0044 0532 0130 00", text(screen.findViewById(R.id.cashback_validation_iban)));
		screen.findViewById(R.id.button_submit).performClick();
		waitFor(() -> server.payouts(email).size() == 1);
		assertEquals(IBAN, server.payouts(email).get(0).get("iban").getAsString());
		dialogWith(payouts.getString(R.string.cashback_validation_success)).findViewById(R.id.finish_button).performClick();
		waitFor(() -> "0,00 €".equals(text(payouts.requireView().findViewById(R.id.cashback_credit))));

		// onRefresh reloads the payout list so that the new payout shows up as a row.
		payouts.onRefresh();
		RecyclerView rows = payouts.requireView().findViewById(R.id.payout_history_rv);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("1,00 € Auszahlung eingereicht", text(rows.getChildAt(0).findViewById(R.id.payout_history_status)));
		// A submitted payout keeps its contact button; the dialog is found by the text of its send
		// button.
		rows.getChildAt(0).findViewById(R.id.button_contact_form).performClick();
		Dialog form = dialogWith(payouts.getString(R.string.contact_form_send));
		((EditText) form.findViewById(R.id.contact_form_message)).setText("Wann kommt das Geld?");
		form.findViewById(R.id.contact_form_send).performClick();
		waitFor(() -> !form.isShowing());
		JsonObject request = server.supportRequests().get(server.supportRequests().size() - 1);
		assertEquals("PAYMENT", request.get("type").getAsString());
		// The request has type PAYMENT and refers to the payout through credit_id.
		assertEquals(server.payouts(email).get(0).get("id").getAsLong(), request.get("credit_id").getAsLong());
	}

	@Test
	public void changeStoredDetailsThenRedeem() {
		String email = userWithStoredDetails("Wechsel");
		PayoutHistoryFragment payouts = payoutTab(email, "1,00 €");
		// Changing the stored details reuses the redemption form, titled for changing the bank
		// account.
		storedDetailsScreen(payouts).findViewById(R.id.button_change_payment_info).performClick();
		View form = child(payouts.getParentFragmentManager(), CashbackRedemptionFormFragment.class).requireView();
		assertEquals("Bankverbindung ändern", text(form.findViewById(R.id.toolbar_title)));
		((EditText) form.findViewById(R.id.edit_text_name)).setText("Max Wechsel");
		((EditText) form.findViewById(R.id.edit_text_iban)).setText("DE02500105170137075030");
		((EditText) form.findViewById(R.id.edit_text_bic)).setText("INGDDEFFXXX");
		form.findViewById(R.id.button_submit).performClick();
		dialogWith("DE02 5001 0517 0137 0750 30").findViewById(R.id.confirm_button).performClick();
		waitFor(() -> server.payouts(email).size() == 1);
		// Both the account's stored details and the new payout must carry the new IBAN.
		assertEquals("DE02500105170137075030", server.account(email).getAsJsonObject("paymentInformation").get("iban").getAsString());
		assertEquals("DE02500105170137075030", server.payouts(email).get(0).get("iban").getAsString());
	}

	/**
	 * Creates a user with a receipt and saves bank details for it through ApiCalls. Any status
	 * other than 200 keeps waitFor looping until its 15 s limit, which then fails the test.
	 */
	private String userWithStoredDetails(String name) {
		String email = CashbackScreens.userWithReceipt(name, true);
		int[] status = {0};
		new ApiCalls().sendUpdatePaymentInfoRequest(new PaymentInformation(PaymentInformation.PaymentType.BANK_ACCOUNT, "Max " + name, IBAN, "COBADEFFXXX"),
				(s, r, e) -> status[0] = s);
		waitFor(() -> status[0] == 200);
		return email;
	}

	private PayoutHistoryFragment payoutTab(String email, String credit) {
		CashbackHistoryMainFragment main = history(CashbackScreens.main(), credit);
		((ViewPager) main.requireView().findViewById(R.id.cashback_history_viewPager)).setCurrentItem(1);
		PayoutHistoryFragment payouts = child(main.getChildFragmentManager(), PayoutHistoryFragment.class);
		// Returns only once the tab shows the expected credit and redemption is enabled, so
		// callers can click at once.
		waitFor(() -> credit.equals(text(payouts.requireView().findViewById(R.id.cashback_credit)))
				&& payouts.requireView().findViewById(R.id.button_cashback_redemption).isEnabled());
		return payouts;
	}

	/** Redeem once the tab has had time to load the stored payment details: the stored-details screen opens. */
	private View storedDetailsScreen(PayoutHistoryFragment payouts) {
		// waitFor keeps running the main looper during this second, so the tab's answer carrying
		// the stored details is handled before the click.
		long loaded = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > loaded);
		payouts.requireView().findViewById(R.id.button_cashback_redemption).performClick();
		return child(payouts.getParentFragmentManager(), CashbackRedemptionWithPreviousPaymentFragment.class).requireView();
	}
}
