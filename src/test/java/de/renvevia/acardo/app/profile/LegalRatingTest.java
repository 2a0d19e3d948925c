/*
 * Tests the Profile tab's legal pages, the imprint and privacy dialogs, and the rating score, each
 * in a freshly built MainActivity. Every test reaches the tab through profileTab and shown from
 * LoginRegistrationTest, so the waiting done by those helpers applies here too. Effects that
 * arrive later, such as account fields on the server and the reset of the rating store, are polled
 * with waitFor rather than asserted at once.
 */
package de.renvevia.acardo.app.profile;

import static de.renvevia.acardo.TestBackend.server;
import static de.renvevia.acardo.TestBackend.waitFor;
import static de.renvevia.acardo.app.profile.LoginRegistrationTest.profileTab;
import static de.renvevia.acardo.app.profile.LoginRegistrationTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileWriter;
import java.io.IOException;

import de.elvivio.events.EventEngine;
import de.renvevia.acardo.Accounts;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.app.components.CachingWebViewDialogFragment;
import de.renvevia.acardo.app.rating.RatingEvent;
import de.renvevia.acardo.app.rating.RatingManager;
import de.renvevia.acardo.tracking.Tracking;
import de.renvevia.android.R;

/** Legal pages, the imprint and privacy dialogs with their tracking switches, and the rating prompt. */
@RunWith(BackendTestRunner.class)
public class LegalRatingTest {

	@Test
	public void termsPageFallsBackOfflineAndSendsForeignHostsOut() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String terms = main.getString(R.string.terms_url);
		// The terms screen first loads the terms URL resource, and both fallbacks below are
		// checked against that same string.
		profileTab(main).findViewById(R.id.terms).performClick();
		CachingWebViewDialogFragment page = shown(main, CachingWebViewDialogFragment.class);
		WebView web = page.getWebView();
		assertEquals(terms, shadowOf(web).getLastLoadedUrl());

		// A failed load of the terms URL with no cached copy makes the client fall back to the
		// page bundled as a raw resource.
		page.getCachingWebViewClient().onReceivedError(web, -2, "offline", terms);
		assertEquals("file:///android_res/raw/nutzungsbedingungen", shadowOf(web).getLastLoadedUrl());
		// Writing the file where the fragment looks for its cache makes the next failure load that
		// copy instead of the raw resource; try-with-resources closes the writer, so the content
		// is on disk before the error is raised again.
		try (FileWriter cached = new FileWriter(page.getCachedFileForUrl(terms))) {
			cached.write("<html>Nutzungsbedingungen</html>");
		}
		page.getCachingWebViewClient().onReceivedError(web, -2, "offline", terms);
		assertEquals("file:///" + page.getCachedFileForUrl(terms).getAbsolutePath(), shadowOf(web).getLastLoadedUrl());

		// A link on the first host stays in the WebView (false), while the other host is taken
		// over (true) and handed to the system as an ACTION_VIEW intent carrying the same URL.
		assertFalse(page.getCachingWebViewClient().shouldOverrideUrlLoading(web, "https://hilfe.renvevia.example/faq"));
		assertTrue(page.getCachingWebViewClient().shouldOverrideUrlLoading(web, "https://anderswo.example/seite"));
		Intent out = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://anderswo.example/seite", out.getDataString());
	}

	@Test
	public void privacyDialogSwitchSendsTrackingConsentAndImprintOpens() {
		// loggedInUser supplies an account whose server record is read at the end to check the
		// tracking flag.
		String email = Accounts.loggedInUser("privacy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View profile = profileTab(main);
		profile.findViewById(R.id.imprint).performClick();
		// The imprint opens as a plain Dialog rather than a fragment, so it is fetched through
		// ShadowDialog, and its URL is awaited because it loads asynchronously.
		Dialog imprint = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.privacy_imprint), ((TextView) imprint.findViewById(R.id.text_title)).getText().toString());
		WebView page = imprint.findViewById(R.id.webview);
		waitFor(() -> main.getString(R.string.imprint_url).equals(shadowOf(page).getLastLoadedUrl()));
		imprint.dismiss();

		profile.findViewById(R.id.privacy).performClick();
		Dialog privacy = ShadowDialog.getLatestDialog();
		RecyclerView services = privacy.findViewById(R.id.list_services);
		// A RecyclerView creates no child rows until it is measured and laid out, so without this
		// getChildAt(2) would find no view; the 1000 by 2000 bounds leave room for all three rows.
		services.measure(0, 0);
		services.layout(0, 0, 1000, 2000);
		assertEquals(3, services.getAdapter().getItemCount());
		CompoundButton sampleco = (CompoundButton) services.getChildAt(2).findViewById(R.id.switch_service);
		assertEquals("Sampleco", sampleco.getText().toString());
		// The switch's starting state is not fixed, so it is forced on first, which makes the next
		// click a definite switch-off.
		if (!sampleco.isChecked()) sampleco.performClick();
		assertTrue(Tracking.getAcardoTracking().isEnabled());
		sampleco.performClick();
		assertFalse(Tracking.getAcardoTracking().isEnabled());
		// The local tracking flag flips at once, but the consent reaches the account only after a
		// request completes, so the server field is polled.
		waitFor(() -> !server().account(email).get("tracking").getAsBoolean());
	}

	@Test
	public void ratingAtThresholdRequestsPlayReviewAndStartsOver() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two cashback payouts take the score to the rating threshold, after which the manager
		// asks for a review and clears the stored count.
		RatingManager.increaseScoreAndRequestRating(RatingEvent.CASHBACK_PAYOUT, main);
		RatingManager.increaseScoreAndRequestRating(RatingEvent.CASHBACK_PAYOUT, main);
		// the score starts over on the coroutine's thread, which may come after the review's answer
		EventEngine store = new EventEngine(main, "RATING_EVENTS_STORE_COUPONPLATZ");
		// The log entry and the zero count are awaited together, since either one can appear
		// before the other.
		waitFor(() -> !ShadowLog.getLogsForTag("RatingManager").isEmpty() && store.getEventState("RATING_EVENT_COUPONPLATZ").count() == 0);
		// With the store at zero, one app-open event must return exactly that event's own score,
		// which shows the reset took effect.
		assertEquals(RatingEvent.APP_OPEN.getScore(), RatingManager.increaseScore(RatingEvent.APP_OPEN).count());
	}
}
