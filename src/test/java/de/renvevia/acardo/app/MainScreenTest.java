/*
 * Robolectric tests of MainActivity and its start page against a shared BackendServer, which
 * records accounts and tracking events for the tests to read back. Each test logs in or registers
 * through ApiCalls, builds MainActivity, and waits with waitFor for asynchronous loads. It then
 * drives views and asserts on screen state, started intents or server records. Event checks take
 * the event count before an action and look only at later events, so events from earlier tests
 * don't count. Helpers find tab fragments by tag, start-page rows by SectionType, and the enabled
 * take-part button in a detail pager.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.function.Predicate;

import de.elvivio.uicomponents.privacy.PrivacyTrackingConsent;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.coupon.CashbackDetailFragment;
import de.renvevia.acardo.app.profile.TermsDialog;
import de.renvevia.acardo.app.start.SectionAdapter;
import de.renvevia.acardo.app.start.SectionType;
import de.renvevia.acardo.model.EventType;
import de.renvevia.acardo.model.RegistrationData;
import de.renvevia.acardo.model.StrategyType;
import de.renvevia.acardo.model.TrackingEventModel;
import de.renvevia.acardo.tracking.Tracking;
import de.renvevia.android.R;
import stub.backend.BackendServer;

@RunWith(BackendTestRunner.class)
public class MainScreenTest {

	/**
	 * One backend instance for the whole class, fetched when the class loads.
	 */
	static final BackendServer SERVER = TestBackend.server();

	static void login(String email, String password) {
		boolean[] done = {false};
		new ApiCalls().login(email, password, (status, result, error) -> {
			// The token is stored globally, so every later request and activity in the test runs
			// as this user.
			ApiCalls.setToken(result.getToken());
			done[0] = true;
		});
		waitFor(() -> done[0]);
	}

	static MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static Fragment tab(MainActivity a, int id) {
		// Looks a tab's fragment up by its menu item id as a string tag; the result is null until
		// that tab's fragment has been added.
		return a.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
	}

	/** The start page's list once the sections are shown. */
	static RecyclerView sections(MainActivity a) {
		waitFor(() -> tab(a, R.id.action_start).getView() != null);
		RecyclerView list = tab(a, R.id.action_start).requireView().findViewById(R.id.list_sections);
		// The test treats at least four adapter items plus a visible list as proof that the
		// sections have loaded.
		waitFor(() -> list.getAdapter().getItemCount() >= 4 && list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** The nested list of the start-page row of the given type. */
	static RecyclerView row(RecyclerView sections, SectionType type) {
		// The row position is the first index of the type in the adapter's data set; if the type
		// is missing, indexOf gives -1 and the wait below never succeeds.
		int position = ((SectionAdapter) sections.getAdapter()).getDataSet().stream().map(s -> s.getType()).toList().indexOf(type);
		// Scrolling first gets the row laid out, since findViewHolderForAdapterPosition returns
		// null for rows that have no bound holder.
		sections.scrollToPosition(position);
		waitFor(() -> sections.findViewHolderForAdapterPosition(position) != null);
		return sections.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_items);
	}

	static void clickItem(RecyclerView list, int position) {
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** The enabled take-part button among the pager's pages. */
	static View submit(ViewPager pager) {
		// Searches only the pages the pager has laid out as children and returns the first enabled
		// button; each page must contain button_submit.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.button_submit);
			if (button.isEnabled()) return button;
		}
		throw new AssertionError("no enabled take-part button");
	}

	static boolean hasEvent(int from, Predicate<JsonObject> test) {
		// skip(from) drops the events recorded before the caller's index, e.g. from = 12 checks
		// only the 13th event onwards.
		return SERVER.events().stream().skip(from).anyMatch(test);
	}

	static boolean isType(JsonObject e, EventType type) {
		// Compares the event's "type" string with the enum constant's name, e.g. "PUSH_CLICKED".
		return e.get("type").getAsString().equals(type.name());
	}

	static Intent nextStarted() {
		// Consumes the next intent started on the application, so successive calls return
		// successive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String register() {
		// The nanoTime suffix keeps each registered address unique; the account stays inactive
		// until its activation link is used.
		String email = "start-" + System.nanoTime() + "@example.com";
		RegistrationData data = new RegistrationData();
		data.setFirstName("Nina");
		data.setLastName("Neu");
		data.setEmailAddress(email);
		data.setBirthdayDate(new Date(0));
		data.setPassword("Geheim123");
		data.setSalutation("Frau");
		int[] status = {0};
		new ApiCalls().register(data, (s, r, e) -> status[0] = s);
		waitFor(() -> status[0] != 0);
		// A failed registration stops the test here rather than at a later, less clear step.
		assertEquals(200, status[0]);
		return email;
	}

	@Test
	public void startTabShowsSectionsWithImagesAndTabsSwitch() {
		login("demo@example.com", "Demo1234");
		MainActivity a = main(null);
		RecyclerView list = sections(a);
		RecyclerView topDeals = row(list, SectionType.topDeals);
		waitFor(() -> topDeals.findViewHolderForAdapterPosition(0) != null
				&& ((ImageView) topDeals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable() != null);
		LinearLayoutManager carousel = (LinearLayoutManager) topDeals.getLayoutManager();
		// Waits until the top-deals carousel shows its second item fully, which it reaches without
		// any user scroll.
		waitFor(() -> carousel.findFirstCompletelyVisibleItemPosition() == 1);
		assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION));
		// Feeds a denial back for the location request; the tracking strategy then falls back, as
		// the next line asserts.
		a.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(StrategyType.FALLBACK, Tracking.INSTANCE.getTrackingStrategy());

		BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
		nav.setSelectedItemId(R.id.action_brochure);
		// Each tab switch hides the previous tab's fragment rather than removing it, as the
		// isHidden checks show.
		waitFor(() -> tab(a, R.id.action_brochure) != null && tab(a, R.id.action_brochure).isVisible());
		assertTrue(tab(a, R.id.action_start).isHidden());
		nav.setSelectedItemId(R.id.action_profile);
		waitFor(() -> tab(a, R.id.action_profile) != null && tab(a, R.id.action_profile).isVisible());
		assertTrue(tab(a, R.id.action_brochure).isHidden());
	}

	@Test
	public void activationLinkThenTermsDialogStoresAcceptanceAndRefreshShowsFavourite() throws Exception {
		String email = register();
		assertFalse(SERVER.account(email).get("active").getAsBoolean());
		MainActivity linked = main(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVER.lastActivationLink(email))));
		waitFor(() -> SERVER.account(email).get("active").getAsBoolean() && ApiCalls.isLoggedIn());
		// Draining pending requests and idling the main looper lets all work started by the link
		// finish before the login state is checked.
		TestBackend.finishRequests();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ApiCalls.isLoggedIn() && !linked.isFinishing()); // the activation's token stays

		MainActivity a = main(null);
		RecyclerView list = sections(a);
		// The new user has not accepted the terms, so once the start page loads MainActivity shows
		// TermsDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog terms = ShadowDialog.getLatestDialog();
		View submit = terms.findViewById(R.id.submitBtn);
		((CheckBox) terms.findViewById(R.id.checkbox1)).setChecked(true);
		// One checked box is not enough: submit stays disabled until both are checked.
		assertFalse(submit.isEnabled());
		((CheckBox) terms.findViewById(R.id.checkBox2)).setChecked(true);
		int[] loads = {0};
		// Counts data-set changes on the start list so the wait below can see the reload the
		// dialog triggers.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		submit.performClick();
		// the start page that the dialog reloads is in before the favourite is set, so it can't come after the refresh's
		waitFor(() -> !terms.isShowing() && loads[0] > 0);
		JsonObject account = SERVER.account(email);
		// Submitting stores both the terms and the privacy acceptance on the server account.
		assertTrue(account.get("tos").getAsBoolean() && account.get("dpr").getAsBoolean());

		// pull to refresh: a favourite added meanwhile shows as a new section
		int before = list.getAdapter().getItemCount();
		boolean[] set = {false};
		// The favourite is set straight through the API, outside the screen, so only the refresh
		// can make it appear.
		new ApiCalls().setFavorite((s, r, e) -> set[0] = true, SERVER_BRANCH, 1);
		waitFor(() -> set[0]);
		SwipeRefreshLayout swipe = tab(a, R.id.action_start).requireView().findViewById(R.id.swipe_refresh);
		// The listener is private, so reflection reads it and calls onRefresh directly, which is
		// the call a pull gesture ends in.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The refresh must add exactly one section and turn the indicator off again.
		waitFor(() -> list.getAdapter().getItemCount() == before + 1 && !swipe.isRefreshing());
	}

	/**
	 * The branch id handed to setFavorite in the refresh step.
	 */
	static final String SERVER_BRANCH = "9f6ebe1e-30d2-4461-8854-6323d27d2d94";

	@Test
	public void unauthorizedUserDataLogsOutAndRestarts() {
		login("demo@example.com", "Demo1234");
		boolean[] out = {false};
		new ApiCalls().logout((s, r, e) -> out[0] = true);
		// The API logout ends the session on the server while the app keeps its local token, as
		// the next assert shows.
		waitFor(() -> out[0]);
		assertTrue(ApiCalls.isLoggedIn());
		MainActivity a = main(null);
		// With a token the server no longer accepts, MainActivity clears the login and finishes,
		// then starts SplashActivity, as checked below.
		waitFor(() -> !ApiCalls.isLoggedIn() && a.isFinishing());
		Intent restart = nextStarted();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void pushClickIsTracked() {
		login("demo@example.com", "Demo1234");
		// Events recorded before the push intent are ignored by the check below.
		int from = SERVER.events().size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		TrackingEventModel model = new TrackingEventModel(RuntimeEnvironment.getApplication());
		model.setType(EventType.PUSH_CLICKED);
		// Both extras are keyed by string resources; the flag marks a push click, and the model is
		// the event MainActivity sends to the server.
		intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.push_clicked_intent), true);
		intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.push_clicked_tracking), model);
		MainActivity a = main(intent);
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.PUSH_CLICKED)));
		// After handling, the flag extra is removed from the activity's intent.
		assertFalse(a.getIntent().hasExtra(a.getString(R.string.push_clicked_intent)));
	}

	@Test
	public void privacyConsentOnSecondStartImprintAndSettingsStoreChoice() {
		String email = register();
		int[] status = {0};
		// Activates the account through its link without opening an activity, so the two
		// MainActivity starts below are the user's first and second.
		new ApiCalls().completeRegistration(SERVER.lastActivationLink(email), (st, r, e) -> status[0] = st);
		waitFor(() -> status[0] != 0);
		login(email, "Geheim123");
		main(null);
		// The consent sheet does not appear on the first start.
		assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
		main(null);
		// Taken from all shown dialogs rather than the latest, since another dialog may have
		// opened after the sheet.
		Dialog sheet = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BottomSheetDialog).findFirst().get();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.button_imprint).performClick();
		Dialog imprint = ShadowDialog.getLatestDialog();
		// The imprint opens as a separate dialog over the sheet; dismissing it leaves the sheet
		// for the settings button.
		assertTrue(imprint != sheet && imprint.isShowing());
		imprint.dismiss();
		sheet.findViewById(R.id.button_settings).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		// Opening the settings closes the sheet.
		assertFalse(sheet.isShowing());
		RecyclerView services = settings.findViewById(R.id.list_services);
		// The settings list has one row per tracking service description.
		assertEquals(Tracking.getDescriptions().length, services.getAdapter().getItemCount());
		waitFor(() -> services.findViewHolderForAdapterPosition(2) != null);
		CompoundButton own = services.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.switch_service);
		own.setChecked(true);
		// Checking and then unchecking this row's switch must end with the account's tracking flag
		// false on the server, which the wait polls because the change is sent asynchronously.
		own.setChecked(false);
		waitFor(() -> !SERVER.account(email).get("tracking").getAsBoolean());
		settings.findViewById(R.id.button_save).performClick();
		// Saving makes the consent state known.
		assertTrue(PrivacyTrackingConsent.isConsentStateKnown());
	}

	@Test
	public void cashbackTileTracksOpensDetailPagesAndTakesPart() {
		login("demo@example.com", "Demo1234");
		MainActivity a = main(null);
		RecyclerView list = sections(a);
		// Taken after the sections load, so only events from the tile click count.
		int from = SERVER.events().size();
		clickItem(row(list, SectionType.moreCashbacks), 0);
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.DEAL_PREVIEWED)));
		// The tile click opens CashbackDetailFragment on the activity's own manager, next to the
		// tabs.
		waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CashbackDetailFragment && f.getView() != null));
		CashbackDetailFragment detail = (CashbackDetailFragment) a.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof CashbackDetailFragment).findFirst().get();
		TextView position = detail.requireView().findViewById(R.id.text_position);
		// The counter reads current page over page count, so page index 0 of 3 shows "1/3".
		assertEquals("1/3", position.getText().toString());
		ViewPager pager = detail.requireView().findViewById(R.id.list_detail);
		pager.setCurrentItem(1);
		// setCurrentItem updates the counter synchronously, so no wait is needed before this
		// check.
		assertEquals("2/3", position.getText().toString());
		submit(pager).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
		sheet.findViewById(R.id.bottom_sheet_gallery_btn).performClick();
		// The gallery button starts a chooser intent rather than picking inside the app.
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
	}

	@Test
	public void partnerOfferAndTopDealOpenTheirLinks() {
		login("demo@example.com", "Demo1234");
		MainActivity a = main(null);
		RecyclerView list = sections(a);
		clickItem(row(list, SectionType.topDeals), 0);
		// A top deal opens its link with an ACTION_VIEW intent directly, with no detail page in
		// between.
		Intent topDeal = nextStarted();
		assertEquals(Intent.ACTION_VIEW, topDeal.getAction());
		assertTrue(topDeal.getDataString().endsWith("web/topdeal/1"));

		int from = SERVER.events().size();
		// The partner offer at position 1 opens a detail page first; its take-part button starts
		// the link and sends DEAL_LINK_CLICKED.
		clickItem(row(list, SectionType.partnerOffers), 1);
		waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CashbackDetailFragment && f.getView() != null));
		ViewPager pager = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CashbackDetailFragment)
				.findFirst().get().requireView().findViewById(R.id.list_detail);
		submit(pager).performClick();
		Intent partner = nextStarted();
		assertEquals(Intent.ACTION_VIEW, partner.getAction());
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.DEAL_LINK_CLICKED)));
	}

	@Test
	public void topDealTimerStopsWhenTheStartScreenCloses() throws Exception {
		login("demo@example.com", "Demo1234");
		// Snapshot of live threads, so only timers created by this start screen are picked out
		// below.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		row(sections(controller.get()), SectionType.topDeals);
		java.util.List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).toList();
		assertFalse(timers.isEmpty());
		// Closing the screen through pause, stop and destroy must end every timer thread; each
		// join waits at most 5000 ms.
		controller.pause().stop().destroy();
		for (Thread timer : timers) timer.join(5000);
		assertTrue(timers.stream().noneMatch(Thread::isAlive));
	}
}
