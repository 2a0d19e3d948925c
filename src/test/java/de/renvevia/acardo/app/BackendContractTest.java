/*
 * Checks the server contract end to end. Each test drives ApiCalls or a screen, waits with waitFor
 * until a callback or the server's recorded state changes, then asserts on HTTP statuses, parsed
 * models and the server's JSON. Results leave the asynchronous callbacks through one-element
 * arrays, and their default values (0, null, false) mean "not answered yet" to waitFor. Accounts
 * made through Accounts.uniqueEmail or loggedInUser are new in each test, so server state left by
 * earlier tests does not interfere.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.Accounts.PASSWORD;
import static de.renvevia.acardo.TestBackend.server;
import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.renvevia.acardo.Accounts;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.api.ErrorResponse;
import de.renvevia.acardo.model.Branch;
import de.renvevia.acardo.model.EventType;
import de.renvevia.acardo.model.TrackingEventModel;
import de.renvevia.acardo.model.UserData;

/** The backend contract, area by area, through ApiCalls and the screens that call it. */
@RunWith(BackendTestRunner.class)
public class BackendContractTest {

	/**
	 * Branch id passed to getBranchInfo; after favouriting, the test looks for this exact text in
	 * the account's JSON.
	 */
	private static final String POS = "2c1f4a8e-7d3b-4e52-9a61-0b8f3c2d5e71";

	@Test
	public void registerThenActivationLinkInMainActivityThenLoginAndUserData() {
		ApiCalls.setToken(null);
		String email = Accounts.uniqueEmail("contract");
		assertEquals(200, Accounts.register(email));
		// A second registration with the same address must be refused with 409, and a login before
		// activation with 403.
		assertEquals(409, Accounts.register(email));
		assertEquals(403, Accounts.login(email, PASSWORD));

		// The activation link arrives as a tapped link would, as an ACTION_VIEW intent to
		// MainActivity. The test passes only if MainActivity calls the server with it, which sets
		// the account's active flag.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server().lastActivationLink(email)));
		Robolectric.buildActivity(MainActivity.class, link).setup();
		waitFor(() -> server().account(email).get("active").getAsBoolean());

		assertEquals(200, Accounts.login(email, PASSWORD));
		UserData[] user = {null};
		new ApiCalls().getUserData((s, r, e) -> user[0] = r);
		waitFor(() -> user[0] != null);
		assertEquals("Erika", user[0].getFirstName());
		assertEquals(email, user[0].getEmail());
	}

	@Test
	public void unauthorisedCallGivesServerMessage() {
		ApiCalls.setToken(null);
		Throwable[] error = {null};
		int[] status = {0};
		new ApiCalls().getUserData((s, r, e) -> { status[0] = s; error[0] = e; });
		waitFor(() -> status[0] != 0);
		assertEquals(401, status[0]);
		assertEquals("Bitte melde dich an.", ErrorResponse.getErrorMessage(RuntimeEnvironment.getApplication(), error[0]));
	}

	@Test
	public void favouritesPutSyncDeleteThroughBranch() {
		String email = Accounts.loggedInUser("fav");
		Branch[] branch = {null};
		// A null response leaves the slot null, so a failed call makes waitFor time out after 15 s
		// instead of passing.
		new ApiCalls().getBranchInfo((s, r, e) -> branch[0] = r == null ? null : Branch.from(r), POS);
		waitFor(() -> branch[0] != null);

		branch[0].setIsFavorite(true, false);
		waitFor(() -> server().account(email).toString().contains(POS));
		boolean[] synced = {false};
		// The account is new, so after syncing, the first favourite is this branch.
		Branch.syncFavorites(() -> synced[0] = true);
		waitFor(() -> synced[0]);
		assertEquals(POS, Branch.getFavorites().iterator().next().getPosId());

		branch[0].setIsFavorite(false, false);
		// Removing the favourite is expected to appear as an entry of type delete at the head of
		// the account's favorites array.
		waitFor(() -> server().account(email).getAsJsonArray("favorites").get(0).getAsJsonObject()
				.get("type").getAsString().equals("delete"));
		assertFalse(branch[0].isFavorite());
	}

	@Test
	public void trackingEventCarriesUserFromToken() {
		String email = Accounts.loggedInUser("event");
		int before = server().events().size();
		TrackingEventModel event = new TrackingEventModel(RuntimeEnvironment.getApplication());
		event.setType(EventType.DEAL_PREVIEWED);
		String[] uuid = {null};
		// A null response is stored as an empty string, so waitFor ends and the uuid assertion
		// fails at once instead of timing out.
		new ApiCalls().sendTrackingEvent(event, (s, r, e) -> uuid[0] = r == null ? "" : r.getTrackUuid());
		waitFor(() -> uuid[0] != null);
		JsonObject stored = server().events().get(server().events().size() - 1);
		assertTrue(server().events().size() > before);
		assertEquals(uuid[0], stored.get("trackUuid").getAsString());
		// The test builds the event without a user, yet the stored user_id must equal the new
		// account's id, so the server has to take it from the login token. The test checks
		// user_hash only for its length of 32.
		assertEquals(server().account(email).get("id").getAsString(), stored.get("user_id").getAsString());
		assertEquals("DEAL_PREVIEWED", stored.get("type").getAsString());
		assertEquals(32, stored.get("user_hash").getAsString().length());
	}
}
