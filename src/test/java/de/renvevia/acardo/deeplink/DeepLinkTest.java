/*
 * Checks where links opened through DeepLinkActivity lead: the activity must finish at once, and
 * the intent it starts is either inspected or run. When logged in, cashback and partner-offer
 * links start FragmentContainerActivity with a detail fragment class in an extra, and detail waits
 * until the product name shows the expected title. An unknown cashback id makes the host finish
 * and start MainActivity. When logged out, the same cashback link goes to onboarding instead.
 */
package de.renvevia.acardo.deeplink;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import de.elvivio.app.FragmentContainerActivity;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.app.NewOnboardingActivity;
import de.renvevia.acardo.deeplink.fragment.LegacyCashbackDetailFragment;
import de.renvevia.acardo.deeplink.fragment.LegacyPartnerDetailFragment;
import de.renvevia.android.R;

@RunWith(BackendTestRunner.class)
public class DeepLinkTest {

	/**
	 * Polls isLoggedIn rather than a flag, so it returns only after the callback has stored the
	 * token in ApiCalls.
	 */
	static void login() {
		new ApiCalls().login("demo@example.com", "Demo1234", (code, r, e) -> ApiCalls.setToken(r.getToken()));
		waitFor(ApiCalls::isLoggedIn);
	}

	/** Opens the link through DeepLinkActivity and returns the intent it starts. */
	static Intent open(String link) {
		Activity a = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	static FragmentContainerActivity detail(Intent next, String title) {
		// The title is polled because it appears after setup; a null TextView means the layout is
		// not there yet.
		FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
		waitFor(() -> {
			TextView t = host.findViewById(R.id.text_product_name);
			return t != null && title.equals(t.getText().toString());
		});
		return host;
	}

	@Test
	public void cashbackLinkShowsOffer() {
		login();
		Intent next = open("renvevia://cashback/101");
		assertEquals(LegacyCashbackDetailFragment.class, next.getSerializableExtra(FragmentContainerActivity.EXTRA_FRAGMENT_CLASS));
		detail(next, "1 € Cashback auf Haferhof Bio-Hafermilch");
	}

	@Test
	public void partnerOfferLinkShowsOffer() {
		login();
		Intent next = open("renvevia://partnerOffer/201");
		assertEquals(LegacyPartnerDetailFragment.class, next.getSerializableExtra(FragmentContainerActivity.EXTRA_FRAGMENT_CLASS));
		FragmentContainerActivity host = detail(next, "Weinpaket mit 6 Flaschen");
		// The submit button must open the offer with ACTION_VIEW on a URL ending in the partner
		// path and id. The backend must then record a DEAL_LINK_CLICKED event whose text names the
		// offer.
		host.findViewById(R.id.button_submit).performClick();
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("web/partner/201"));
		waitFor(() -> TestBackend.server().events().stream().anyMatch(e -> e.get("type").getAsString().equals("DEAL_LINK_CLICKED")
				&& e.toString().contains("Weinpaket")));
	}

	@Test
	public void unknownCashbackOpensMain() {
		login();
		// The intent from the link is run as it is; for an id with no offer behind it, the host
		// must finish and hand over to MainActivity.
		FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, open("renvevia://cashback/999")).setup().get();
		waitFor(host::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutOpensOnboarding() {
		// With the token cleared, the link must route to onboarding before any detail screen is
		// built.
		ApiCalls.setToken(null);
		assertEquals(NewOnboardingActivity.class.getName(), open("renvevia://cashback/101").getComponent().getClassName());
	}
}
