/*
 * Tests the brochure tab and the brochure reader against the server's three brochures, logged in
 * as the demo account. The helpers build on each other: grid opens the tab, openFirst clicks the
 * first tile and starts the reader from the intent it launched, and reader waits until the
 * brochure has loaded. Every test notes the server's event count (and tracking-bug count) before
 * acting and searches only the entries after it, because the server keeps these for the whole run.
 * The login, screen helpers and the shared SERVER come from MainScreenTest.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static de.renvevia.acardo.app.MainScreenTest.SERVER;
import static de.renvevia.acardo.app.MainScreenTest.hasEvent;
import static de.renvevia.acardo.app.MainScreenTest.isType;
import static de.renvevia.acardo.app.MainScreenTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.elvivio.app.FragmentContainerActivity;
import de.elvivio.app.BundleUtilKt;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.app.brochures.BrochureFragment;
import de.renvevia.acardo.app.start.StartBrochure;
import de.renvevia.acardo.model.EventType;
import de.renvevia.android.R;

@RunWith(BackendTestRunner.class)
public class BrochuresTest {

	/** The brochure tab's grid once the stand-in's brochures are listed. */
	static RecyclerView grid() {
		MainScreenTest.login("demo@example.com", "Demo1234");
		MainActivity a = MainScreenTest.main(null);
		((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_brochure);
		// The tab's fragment and its view appear only some time after the selection, so the test
		// waits for both before looking up the grid.
		waitFor(() -> MainScreenTest.tab(a, R.id.action_brochure) != null && MainScreenTest.tab(a, R.id.action_brochure).getView() != null);
		RecyclerView grid = MainScreenTest.tab(a, R.id.action_brochure).requireView().findViewById(R.id.list_sections);
		// Three items is the server's brochure count; the grid must also have become visible.
		waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getVisibility() == View.VISIBLE);
		return grid;
	}

	/** The reader of the first brochure, opened from its tile. */
	static ActivityController<FragmentContainerActivity> openFirst() {
		RecyclerView grid = grid();
		MainScreenTest.clickItem(grid, 0);
		Intent intent = nextStarted();
		// The tile must have launched FragmentContainerActivity. That intent is then started
		// explicitly, because Robolectric only records started activities and does not run them.
		assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
	}

	static View reader(FragmentContainerActivity activity) {
		View view = activity.getContainedFragment().requireView();
		// success_frame turns visible once the brochure has loaded.
		waitFor(() -> view.findViewById(R.id.success_frame).getVisibility() == View.VISIBLE);
		return view;
	}

	@Test
	public void gridListsBrochuresInTwoColumnsAndTracksViewsAndClick() {
		int from = SERVER.events().size();
		RecyclerView grid = grid();
		assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		TextView title = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_title);
		assertFalse(title.getText().toString().isEmpty());
		// Each brochure id from 1 to 3 needs its own BROCHURE_VIEWED event whose first deal
		// carries that id. brochure copies the loop variable because the lambda needs an
		// effectively final value.
		for (int id = 1; id <= 3; id++) {
			int brochure = id;
			waitFor(() -> hasEvent(from, e -> isType(e, EventType.BROCHURE_VIEWED)
					&& e.getAsJsonArray("deals").get(0).getAsJsonObject().get("id").getAsInt() == brochure));
		}
		MainScreenTest.clickItem(grid, 0);
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.BROCHURE_CLICKED)));
		assertEquals(FragmentContainerActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void readerPagesShowPositionAndTrackViewsExitsAndBugs() {
		int from = SERVER.events().size();
		int bugs = SERVER.trackingBugHits().size();
		ActivityController<FragmentContainerActivity> controller = openFirst();
		View view = reader(controller.get());
		TextView position = view.findViewById(R.id.remaining_pages_text);
		assertTrue(position.getText().toString().contains("1/3"));
		assertFalse(((TextView) view.findViewById(R.id.days_valid_text)).getText().toString().isEmpty());
		// A tracking-bug URL for brochure 1 must have been requested, and that URL must no longer
		// contain the CACHEBUSTER text.
		waitFor(() -> SERVER.trackingBugHits().stream().skip(bugs).anyMatch(h -> h.contains("brochure/1") && !h.contains("CACHEBUSTER")));

		((ViewPager2) view.findViewById(R.id.pager)).setCurrentItem(1, false);
		assertTrue(position.getText().toString().contains("2/3"));
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.BROCHURE_PAGE_EXITED) && e.get("page_id").getAsInt() == 1));
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.BROCHURE_PAGE_VIEWED) && e.get("page_id").getAsInt() == 2));
		// Destroying the reader must log the exit of the page still shown, page 2.
		controller.pause().stop().destroy();
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.BROCHURE_PAGE_EXITED) && e.get("page_id").getAsInt() == 2));
	}

	@Test
	public void tapOnMarkedProductOpensCustomTab() {
		int from = SERVER.events().size();
		View view = reader(openFirst().get());
		ImageView image = view.findViewById(R.id.brochure_image);
		waitFor(() -> image.getDrawable() != null && image.getWidth() > 0);
		long now = SystemClock.uptimeMillis();
		// Mapping the drawable's bounds through the image matrix gives where the picture is drawn.
		// The tap goes 20% into it from its top-left corner, plus the padding, because the matrix
		// works within the content area. For example, with shown at left 0 and width 1000 and no
		// padding, x is 200.
		RectF shown = new RectF(image.getDrawable().getBounds());
		image.getImageMatrix().mapRect(shown);
		float x = image.getPaddingLeft() + shown.left + shown.width() * 0.2f, y = image.getPaddingTop() + shown.top + shown.height() * 0.2f;
		// A down event and an up event 50 ms later at the same point make a tap, and it must land
		// on a marked product area of the first page.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> hasEvent(from, e -> isType(e, EventType.BROCHURE_PAGE_LINK_CLICKED)));
		Intent tab = nextStarted();
		assertTrue(tab.getDataString().endsWith("web/brochure/1/kaffee"));
	}

	@Test
	public void unknownBrochureShowsErrorView() {
		// Id 999 is a brochure the server does not know, so loading it must fail.
		StartBrochure unknown = new Gson().fromJson("{\"id\":999,\"retailer\":{\"id\":1,\"name\":\"X\"}}", StartBrochure.class);
		Bundle args = new Bundle();
		BundleUtilKt.putValue(args, BrochureFragment.BROCHURE_KEY, unknown);
		Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(), BrochureFragment.class, args);
		FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
		View view = activity.getContainedFragment().requireView();
		// The error frame must come up while the success frame stays hidden.
		waitFor(() -> view.findViewById(R.id.error_frame).getVisibility() == View.VISIBLE);
		assertFalse(view.findViewById(R.id.success_frame).getVisibility() == View.VISIBLE);
	}
}
