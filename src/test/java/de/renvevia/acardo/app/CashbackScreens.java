/*
 * Shared helpers for Robolectric tests of the cashback screens, run against the backend that
 * TestBackend provides. Account helpers call ApiCalls and then poll with waitFor until the
 * callback has fired, because the calls complete asynchronously. freshUser chains three steps:
 * registration, activation through a MainActivity opened with the mailed link, and login.
 * userWithReceipt builds on freshUser. Screen helpers select the profile tab, open the history
 * dialog and return child fragments only once their views exist. withText walks a view tree by
 * exact text, and pickImages answers the last started chooser with image files written to the
 * cache directory.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.cashbackHistory.CashbackHistoryMainFragment;
import de.renvevia.acardo.app.profile.ProfileFragment;
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadData;
import de.renvevia.acardo.model.RegistrationData;
import de.renvevia.android.R;

/** The ways into the cashback screens that the tests share: accounts, the profile's history, views by text, picked images. */
final class CashbackScreens {

	/**
	 * Address of an account the backend already holds; tests log in to it with the password
	 * "Demo1234" instead of registering.
	 */
	static final String SEED = "demo@example.com";

	/** Registers an account, activates it through MainActivity with the mailed link, and logs it in. */
	static String freshUser(String name) {
		// The nanoTime suffix makes each address unique, so repeated runs or two calls with the
		// same name never hit an already registered account.
		String email = name + System.nanoTime() + "@example.com";
		RegistrationData data = new RegistrationData();
		data.setFirstName("Max");
		data.setLastName(name);
		data.setEmailAddress(email);
		data.setPassword("Geheim123");
		data.setBirthdayDate(new Date(0));
		// A one-element array lets the lambda write the status; 0 means no answer yet, and any
		// returned status ends the wait, so success is not checked here.
		int[] status = {0};
		new ApiCalls().register(data, (s, r, e) -> status[0] = s);
		waitFor(() -> status[0] != 0);
		// The backend records the activation link it would mail; opening MainActivity with it as
		// an ACTION_VIEW intent makes the app itself activate the account.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(TestBackend.server().lastActivationLink(email)));
		Robolectric.buildActivity(MainActivity.class, link).setup();
		// Waits on the server's account record rather than on the activity, since activation
		// finishes asynchronously after setup returns.
		waitFor(() -> TestBackend.server().account(email).get("active").getAsBoolean());
		// Must use the password set above; the login stores the token that every later ApiCalls
		// request in the test sends.
		login(email, "Geheim123");
		return email;
	}

	/** A fresh account with one receipt uploaded for the 1 € offer, accepted (1,00 € credit) or still submitted. */
	static String userWithReceipt(String name, boolean accepted) {
		String email = freshUser(name);
		int[] status = {0};
		// The receipt body is only a PDF header, Base64 without line breaks; "101" is the
		// promotion id that ReceiptUploadTest expects for the 1 € offer.
		String pdf = Base64.encodeToString("%PDF-1.4".getBytes(), Base64.NO_WRAP);
		new ApiCalls().uploadReceipt(new ReceiptUploadData("101", pdf, "application/pdf"), (s, r, e) -> status[0] = s);
		waitFor(() -> status[0] != 0);
		// Without this step the receipt stays submitted, which the history shows as "In Prüfung".
		if (accepted) TestBackend.server().acceptReceipts(email);
		return email;
	}

	/**
	 * Stores the returned token globally through setToken and blocks until the callback has run,
	 * so callers can issue authenticated requests right after.
	 */
	static void login(String email, String password) {
		boolean[] done = {false};
		new ApiCalls().login(email, password, (s, r, e) -> {
			ApiCalls.setToken(r.getToken());
			done[0] = true;
		});
		waitFor(() -> done[0]);
	}

	static MainActivity main() {
		// setup() drives the activity through create, start and resume until it is visible, so its
		// fragments begin loading before this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The profile tab, once it shows the credit the server reports. */
	static Fragment profile(MainActivity main, String credit) {
		((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
		// The tab switch is asynchronous; child waits until the ProfileFragment exists and has a
		// view.
		Fragment profile = child(main.getSupportFragmentManager(), ProfileFragment.class);
		// Waits for the exact formatted credit, e.g. "0,00 €" for a fresh user whose receipt is
		// not accepted yet.
		waitFor(() -> credit.equals(text(profile.requireView().findViewById(R.id.cashback_credit))));
		return profile;
	}

	/** Profile → "Bonhistorie": the history dialog with its two tabs. */
	static CashbackHistoryMainFragment history(MainActivity main, String credit) {
		Fragment profile = profile(main, credit);
		// The history dialog opens as a child of the profile fragment, which is why the next line
		// looks in its child FragmentManager.
		profile.requireView().findViewById(R.id.history).performClick();
		FragmentManager fm = profile.getChildFragmentManager();
		waitFor(() -> fm.getFragments().stream().anyMatch(f -> f instanceof CashbackHistoryMainFragment && f.getView() != null));
		return (CashbackHistoryMainFragment) fm.getFragments().get(0);
	}

	static <T extends Fragment> T child(FragmentManager fm, Class<T> type) {
		// Polls until an instance of type, subclasses included, has a view, then returns the first
		// instance the manager lists.
		waitFor(() -> fm.getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
		return type.cast(fm.getFragments().stream().filter(type::isInstance).findFirst().get());
	}

	static String text(View view) {
		// Works only on TextViews and their subclasses such as Button; any other view throws
		// ClassCastException.
		return ((TextView) view).getText().toString();
	}

	/** The first view below root showing exactly this text, or null. */
	static View withText(View root, String text) {
		// Depth-first and pre-order, so a matching view wins before its children; the text must
		// match exactly, with no trimming or case folding.
		if (root instanceof TextView && text.equals(text(root))) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits until a dialog showing this text is the latest one. */
	static Dialog dialogWith(String text) {
		// Requiring a showing dialog that contains the text skips an older dialog still registered
		// as the latest, so the caller gets the one that carries the text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Answers the gallery chooser the app started with the given number of picked images. */
	static void pickImages(Activity activity, int count) throws IOException {
		// Consumes the next activity started for result, so this must follow the click that opens
		// the chooser, and it answers one chooser per call.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent picked = new Intent();
		for (int i = 0; i < count; i++) {
			// The nanoTime part keeps files from separate calls apart in the shared cache
			// directory.
			File file = new File(activity.getCacheDir(), "bon" + i + System.nanoTime() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Height 400 + i gives each picture a different size, e.g. 300×400 and 300×401 for
				// two picks.
				Bitmap.createBitmap(300, 400 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
			// The first item creates the ClipData with a PNG mime type and later items are
			// appended, which is the shape of a multi-select result.
			if (picked.getClipData() == null) picked.setClipData(new ClipData("bon", new String[]{"image/png"}, item));
			else picked.getClipData().addItem(item);
		}
		// Delivers RESULT_OK with the picked data to the activity, as the system would on
		// returning from the chooser.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
	}
}
