/*
 * Drives the favourite-branch screens end to end in Robolectric against the test backend, checking
 * both the local favourites list and the account record the server keeps. Each test creates its
 * own account and logs in with loginFresh, which leaves a static token in ApiCalls for the screens
 * and later calls to use. The first test follows the add button through the selection journey and
 * back. The second seeds two favourites on the server, syncs them down and deletes one through the
 * list's action mode. host shows any fragment inside FragmentContainerActivity.
 */
package de.renvevia.acardo.app.selection;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import de.elvivio.app.FragmentContainerActivity;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.app.favoriteBranchEdit.FavoriteBranchEditFragment;
import de.renvevia.acardo.model.Branch;
import de.renvevia.acardo.model.RegistrationData;
import de.renvevia.android.R;

@RunWith(BackendTestRunner.class)
public class FavoriteBranchesTest {

	/** Registers, activates through MainActivity with the mailed link, and logs in, as the app does. */
	static void loginFresh(String email) {
		// The password set here is repeated verbatim in the login call below, so changing one
		// means changing both.
		RegistrationData data = new RegistrationData();
		data.setFirstName("Fiona");
		data.setLastName("Filiale");
		data.setEmailAddress(email);
		data.setBirthdayDate(new Date(0));
		data.setPassword("Geheim123");
		// Slot 0 flips when the register callback runs and slot 1 when login's callback has stored
		// the token; an array is used because lambdas may only capture effectively final locals.
		boolean[] done = new boolean[2];
		new ApiCalls().register(data, (code, r, e) -> done[0] = true);
		// Both conditions are needed: the callback alone does not show the activation link is
		// recorded, and the next line parses that link straight into the intent's data.
		waitFor(() -> done[0] && TestBackend.server().lastActivationLink(email) != null);
		// An ACTION_VIEW intent carrying the link activates the account. The wait below polls the
		// server's record until its active flag is true, so login starts only after that.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(TestBackend.server().lastActivationLink(email)))).setup();
		waitFor(() -> TestBackend.server().account(email).get("active").getAsBoolean());
		new ApiCalls().login(email, "Geheim123", (code, r, e) -> {
			ApiCalls.setToken(r.getToken());
			done[1] = true;
		});
		waitFor(() -> done[1]);
	}

	/** Logs out and forgets local favourites (the stores outlive a test); the unauthorised deletes leave the server alone. */
	@After
	public void tearDown() {
		logOut();
	}

	/**
	 * Public and static so other test classes can reset the same shared state. The token is
	 * cleared before the loop, which is the order the tearDown note depends on.
	 */
	public static void logOut() {
		ApiCalls.setToken(null);
		for (Branch branch : Branch.getFavorites()) {
			branch.setIsFavorite(false, false);
		}
	}

	/**
	 * Passes null as the third createIntent argument and runs setup(), so the fragment's views
	 * exist by the time callers look them up.
	 */
	static FragmentContainerActivity host(Class<? extends androidx.fragment.app.Fragment> fragment) {
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(FragmentContainerActivity.class,
				FragmentContainerActivity.createIntent(app, fragment, null)).setup().get();
	}

	@Test
	public void addButtonRunsSelectionJourneyAndStoresFavoriteOnServer() {
		// The nanoTime suffix gives each run a new account, so the final contains check cannot be
		// met by favourites left over from an earlier run.
		String email = "journey" + System.nanoTime() + "@example.com";
		loginFresh(email);
		FragmentContainerActivity edit = host(FavoriteBranchEditFragment.class);
		edit.findViewById(R.id.edit_favorite_branches_add_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(SelectionJourneyContainerActivity.class.getName(), started.intent.getComponent().getClassName());

		// The intent the edit screen started for a result is reused unchanged, so the journey sees
		// the same extras a real start would give it.
		SelectionJourneyContainerActivity journey = Robolectric.buildActivity(SelectionJourneyContainerActivity.class, started.intent).setup().get();
		ViewGroup grid = journey.findViewById(R.id.grid_merchant_selection);
		waitFor(() -> grid.getChildCount() == 3);
		grid.getChildAt(0).performClick();
		journey.findViewById(R.id.retailer_selection_continue_button).performClick();
		waitFor(() -> journey.findViewById(R.id.branch_search_view) != null);
		// Index 1 assumes the branch page is the second fragment in the manager once its search
		// view exists.
		View page = journey.getSupportFragmentManager().getFragments().get(1).getView();
		// The user declines the location, so the no-location frame offers the app settings.
		ShadowActivity.PermissionsRequest asked = shadowOf(journey).getLastRequestedPermission();
		journey.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		waitFor(() -> page.findViewById(R.id.no_location_frame).getVisibility() == View.VISIBLE);
		// Older started activities are cleared, so the next getNextStartedActivity returns the one
		// the settings button starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		page.findViewById(R.id.button_to_location_settings).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		SearchView search = page.findViewById(R.id.branch_search_view);
		// setQuery with submit=true runs a search. The first query must end on the error frame.
		// The second must produce one retailer row that is also laid out as a child, so
		// getChildAt(0) below is not null.
		search.setQuery("Atlantis", true);
		waitFor(() -> page.findViewById(R.id.error_frame).getVisibility() == View.VISIBLE);
		search.setQuery("Dortmund", true);
		RecyclerView retailers = page.findViewById(R.id.retailer_branch_overview_recycler);
		waitFor(() -> retailers.getAdapter().getItemCount() == 1 && retailers.getChildCount() == 1);
		RecyclerView branches = retailers.getChildAt(0).findViewById(R.id.branch_recycler);
		assertEquals(2, branches.getAdapter().getItemCount());
		branches.getChildAt(0).findViewById(R.id.checkable_branch_tile).performClick();
		page.findViewById(R.id.retailer_selection_continue_button).performClick();
		// The favourite reaches the server after the journey finishes, so the account's JSON text
		// is polled for the branch id rather than asserted at once.
		assertEquals(Activity.RESULT_OK, shadowOf(journey).getResultCode());
		assertTrue(journey.isFinishing());
		waitFor(() -> TestBackend.server().account(email).toString().contains("9f6ebe1e-30d2-4461-8854-6323d27d2d94"));
	}

	@Test
	public void syncedFavoritesListedAndDeleteKeepsTheLastOne() {
		String email = "edit" + System.nanoTime() + "@example.com";
		loginFresh(email);
		int[] put = {0};
		// Each callback increments put[0] whatever its outcome, so the wait for 2 only proves that
		// both calls returned.
		new ApiCalls().setFavorite((c, r, e) -> put[0]++, "9f6ebe1e-30d2-4461-8854-6323d27d2d94", 0);
		new ApiCalls().setFavorite((c, r, e) -> put[0]++, "5b7e9d20-1a4c-4f83-8e26-3c9a0d7f1b42", 1);
		waitFor(() -> put[0] == 2);
		boolean[] synced = {false};
		// The edit screen opens only after the sync callback, so its list can be filled from the
		// synced favourites.
		Branch.syncFavorites(() -> synced[0] = true);
		waitFor(() -> synced[0]);
		FragmentContainerActivity edit = host(FavoriteBranchEditFragment.class);
		FavoriteBranchEditFragment fragment = (FavoriteBranchEditFragment) edit.getContainedFragment();
		RecyclerView list = edit.findViewById(R.id.favorite_branch_recycler);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Westenhellweg 10", ((TextView) list.getChildAt(0).findViewById(R.id.branch_street)).getText().toString());
		list.getChildAt(0).performLongClick();
		list.getChildAt(1).performLongClick();
		// After two long clicks the action mode title must read 1, and the delete must leave
		// exactly one favourite, both locally and in the adapter.
		assertEquals("1", fragment.getActionMode().getTitle().toString());
		fragment.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
		// The size checks run only once the server's account text shows a delete entry.
		waitFor(() -> TestBackend.server().account(email).toString().contains("\"type\":\"delete\""));
		assertEquals(1, Branch.getFavorites().size());
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
