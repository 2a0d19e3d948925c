/*
 * Robolectric tests that start screens directly. Fragments run inside FragmentContainerActivity,
 * built from createIntent with a fragment class and optional arguments, and OnBoardingActivity and
 * a BranchAdapter on a plain Activity are built directly. Logins go straight through ApiCalls and
 * set the global token, and FavoriteBranchesTest.logOut runs after every test. Assertions read
 * views, the WebView shadow and intents started on the application.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.elvivio.app.FragmentContainerActivity;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.login.BlockingLoginDialogFragment;
import de.renvevia.acardo.app.map.BranchAdapter;
import de.renvevia.acardo.app.profile.HistoryFragment;
import de.renvevia.acardo.app.profile.WebViewFragment;
import de.renvevia.acardo.app.selection.FavoriteBranchesTest;
import de.renvevia.acardo.model.Branch;
import de.renvevia.android.R;

/** Screens nothing in the app opens, started as their host would start them. */
@RunWith(BackendTestRunner.class)
public class UnopenedScreensTest {

	@After
	public void logOut() {
		FavoriteBranchesTest.logOut();
	}

	private static FragmentContainerActivity host(Class<? extends androidx.fragment.app.Fragment> fragment, Bundle args) {
		// args may be null, as several tests pass, for fragments that take no arguments.
		return Robolectric.buildActivity(FragmentContainerActivity.class,
				FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(), fragment, args)).setup().get();
	}

	@Test
	public void historyListsTheSeedUsersSavings() {
		boolean[] done = {false};
		new ApiCalls().login("demo@example.com", "Demo1234", (c, r, e) -> {
			ApiCalls.setToken(r.getToken());
			done[0] = true;
		});
		waitFor(() -> done[0]);
		FragmentContainerActivity activity = host(HistoryFragment.class, null);
		RecyclerView list = activity.findViewById(R.id.list_savings);
		// Waits for the first laid-out row, since the savings load asynchronously after login.
		waitFor(() -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		assertEquals("Insgesamt gespart: 3,40 €", ((TextView) first.findViewById(R.id.text_savings)).getText().toString());
		assertEquals("Frischmarkt Westenhellweg", ((TextView) first.findViewById(R.id.text_branch_name)).getText().toString());
	}

	@Test
	public void historyWhenLoggedOutShowsNoSavings() {
		// A null token means no login; the screen then shows its empty-state text and an empty
		// list.
		ApiCalls.setToken(null);
		FragmentContainerActivity activity = host(HistoryFragment.class, null);
		RecyclerView list = activity.findViewById(R.id.list_savings);
		waitFor(() -> activity.findViewById(R.id.text_no_savings).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void webViewFragmentShowsTitleAndLoadsUrl() {
		Bundle args = new Bundle();
		args.putString("url", "https://www.renvevia.example/hilfe");
		args.putString("title", "Hilfe");
		FragmentContainerActivity activity = host(WebViewFragment.class, args);
		assertEquals("Hilfe", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// A URL outside the test backend loads inside the WebView.
		assertEquals("https://www.renvevia.example/hilfe", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		String other = TestBackend.server().baseUrl() + "web/hallo";
		// The same bundle is reused with only the URL replaced, so the title stays "Hilfe".
		args.putString("url", other);
		FragmentContainerActivity external = host(WebViewFragment.class, args);
		// A URL on the test backend's base URL is handed to another activity instead, and the
		// WebView loads nothing.
		assertEquals(other, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals(null, shadowOf((WebView) external.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void newsLoadsNewsPageWithTheApiHeaders() {
		FragmentContainerActivity activity = host(NewsFragment.class, null);
		WebView web = activity.findViewById(R.id.webview);
		assertEquals(activity.getString(R.string.news_web_url), shadowOf(web).getLastLoadedUrl());
		// The news page is requested with extra headers, including User-Agent.
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("User-Agent"));
	}

	@Test
	public void newsPageGetsTheLocationOnlyAfterTheUserGrantsIt() {
		FragmentContainerActivity activity = host(NewsFragment.class, null);
		WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.webview)).getWebChromeClient();
		List<String> answers = new ArrayList<>();
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
		String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;

		// Two rounds, granted and then denied; each prompt must ask for coarse location only, and
		// the answer goes back under the request's own code.
		for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
			chrome.onGeolocationPermissionsShowPrompt("https://news.example", callback);
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			assertEquals(List.of(coarse), Arrays.asList(request.requestedPermissions));
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
		}
		// The callback gets the origin and the user's answer once per prompt, in order.
		assertEquals(List.of("https://news.example true", "https://news.example false"), answers);
	}

	@Test
	public void olderOnboardingPagesThenLoginDialog() {
		OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.default_continue_button).performClick();
			// Idling after each click lets the page change finish before the next click.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
		assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof BlockingLoginDialogFragment);
	}

	@Test
	public void mapBranchListPutsFavoritesFirst() {
		boolean[] done = {false, false};
		new ApiCalls().login("demo@example.com", "Demo1234", (c, r, e) -> {
			ApiCalls.setToken(r.getToken());
			// The first flag is set only after favourites are synced, so the adapter below knows
			// which branch is a favourite.
			Branch.syncFavorites(() -> done[0] = true);
		});
		waitFor(() -> done[0]);
		List<Branch> near = new ArrayList<>();
		new ApiCalls().getBranches((c, r, e) -> {
			near.addAll(Arrays.asList(r));
			done[1] = true;
		}, new LatLng(51.4818, 7.2162), 100000f);
		waitFor(() -> done[1]);
		// In the server's list the first branch is not the one the adapter will put first.
		assertEquals("Kortumstraße 45", near.get(0).getStreet());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		LinearLayoutManager layout = new LinearLayoutManager(activity);
		list.setLayoutManager(layout);
		BranchAdapter adapter = new BranchAdapter(activity, null, layout, null);
		adapter.setDataSet(near);
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Idling lets the RecyclerView lay out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		// The adapter moves the favourite branch to the top and marks its row activated; the next
		// row is not activated.
		assertEquals("Westenhellweg 10", ((TextView) first.findViewById(R.id.text_street)).getText().toString());
		assertTrue(first.isActivated());
		assertTrue(!list.getChildAt(1).isActivated());
	}

}
