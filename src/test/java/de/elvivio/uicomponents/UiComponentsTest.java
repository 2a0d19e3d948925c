/*
 * Drives UI components inside Robolectric activities: a drawer menu built from a view model with
 * nested items, the custom Dialog builder, the onboarding pager that records completion through
 * EventEngine and then asks for login, and a sample screen that switches loading states. Clicks
 * run synchronously, and idling the main looper runs posted work before views are checked. layout
 * gives views a fixed size so RecyclerView binds view holders that rowTitle can read.
 */
package de.elvivio.uicomponents;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.elvivio.events.EventEngine;
import de.elvivio.uicomponents.dialog.Dialog;
import de.elvivio.uicomponents.drawer.menu.BaseDrawerMenuViewController;
import de.elvivio.uicomponents.drawer.menu.DrawerMenuViewModel;
import de.elvivio.uicomponents.drawer.menu.MenuItem;
import de.elvivio.uicomponents.drawer.menu.TitleItem;
import de.elvivio.uicomponents.loading.state.example.ActivityStatefulLoading;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.app.OnBoardingActivity;
import de.renvevia.acardo.app.login.BlockingLoginDialogFragment;

@RunWith(BackendTestRunner.class)
public class UiComponentsTest {

	/**
	 * Measures exactly 1080 by 1920 and lays out; without this RecyclerView binds no rows and
	 * findViewHolderForAdapterPosition returns null.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}

	/**
	 * Lays the list out again before each lookup, so rows added by the last click are bound.
	 */
	private static String rowTitle(RecyclerView list, int position) {
		layout(list);
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void drawerMenuExpandsOnParentAndSelectsLeafItems() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		activity.setContentView(list);
		// data and password are children of profile, help is top level; collapsed, the list shows
		// the title, profile and help, three rows.
		MenuItem profile = new MenuItem(1, "Profil"), data = new MenuItem(2, "Meine Daten"), password = new MenuItem(3, "Passwort"), help = new MenuItem(4, "Hilfe");
		List<MenuItem> clicked = new ArrayList<>();
		BaseDrawerMenuViewController controller = new BaseDrawerMenuViewController(activity, list) {
			@Override
			protected DrawerMenuViewModel createDrawerMenuViewModel() {
				return new DrawerMenuViewModel.Builder(activity).addItem(new TitleItem("Konto"), null).addItem(profile, null)
						.addItem(data, profile).addItem(password, profile).addItem(help, null).create();
			}

			@Override
			protected void onMenuItemClicked(MenuItem menuItem) {
				clicked.add(menuItem);
			}
		};
		controller.start();
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Konto", rowTitle(list, 0));

		// Clicking the parent profile expands it to five rows, with data at 2 and password at 3,
		// and reports no click.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals("Passwort", rowTitle(list, 3));
		assertTrue(clicked.isEmpty());

		// A leaf click is reported and marks that row selected.
		list.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertEquals(List.of(data), clicked);
		assertTrue(controller.getAdapter().getItem(2).isSelected());

		// Selecting id 4 moves the selection to help and clears data; an unknown id returns false.
		assertTrue(controller.selectItemWithId(4));
		assertFalse(controller.getAdapter().getItem(2).isSelected());
		assertFalse(controller.selectItemWithId(99));

		// Clicking profile again collapses it, putting help back at position 2.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Hilfe", rowTitle(list, 2));
	}

	@Test
	public void dialogShowsTextsAndButtonsAndCancelsOnce() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		List<String> calls = new ArrayList<>();
		// The empty message and the missing negative button make both of their views hidden.
		Dialog dialog = new Dialog.Builder(activity).setTitle("Gutschein einlösen?").setMessage("")
				.setPositiveButton("Ja", (d, v) -> { calls.add("ja"); d.dismiss(); })
				.setCancelButton("Abbrechen", null)
				.setOnCancelListener(d -> calls.add("cancel"))
				.setOnDismissListener(d -> calls.add("dismiss"))
				.create();
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("Gutschein einlösen?", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, shown.findViewById(R.id.message).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.negative).getVisibility());

		// The cancel button runs only the cancel listener; the dismiss listener stays silent on
		// this path.
		shown.findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
		assertEquals(List.of("cancel"), calls);

		// Showing again reuses the same window; the positive handler dismisses the dialog itself,
		// which fires the dismiss listener after "ja".
		dialog.show();
		shown.findViewById(R.id.positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
		assertEquals(List.of("cancel", "ja", "dismiss"), calls);
	}

	@Test
	public void onboardingPagesThroughAndStoresCompletion() {
		EventEngine events = EventEngine.getInstance();
		// Precondition: the completion event has not occurred before this run.
		assertTrue(events.getEventState("APP_ONBOARDING_COMPLETED").neverOccurred());
		OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.view_pager);
		Button next = activity.findViewById(R.id.default_continue_button);
		assertEquals(3, pager.getAdapter().getCount());
		// Two clicks reach the last page, index 2; the third click records completion and then
		// opens BlockingLoginDialogFragment.
		next.performClick();
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.getEventState("APP_ONBOARDING_COMPLETED").neverOccurred());
		waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
		assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof BlockingLoginDialogFragment);

		// A second launch after completion goes straight to the login dialog and leaves the pager
		// on page 0.
		OnBoardingActivity again = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.getSupportFragmentManager().getFragments().get(0) instanceof BlockingLoginDialogFragment);
		assertEquals(0, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
	}

	@Test
	public void statefulLoadingExampleSwitchesViews() {
		ActivityStatefulLoading activity = Robolectric.buildActivity(ActivityStatefulLoading.class).setup().get();
		ViewGroup states = activity.findViewById(R.id.loading);
		activity.findViewById(R.id.test_error).performClick();
		// idleFor runs work delayed up to two seconds; child 1 of the loading group is the error
		// view, child 2 the success view.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, states.getChildAt(1).getVisibility());
		assertEquals("Bad Error!", ((TextView) activity.findViewById(R.id.errorTextView)).getText().toString());
		activity.findViewById(R.id.test_success).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, states.getChildAt(2).getVisibility());
		assertEquals(View.GONE, states.getChildAt(1).getVisibility());
	}
}
