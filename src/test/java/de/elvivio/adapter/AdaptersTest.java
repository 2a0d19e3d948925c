/*
 * Checks the adapter helpers: lists that notify their RecyclerView or pager adapter on every
 * change, a tree data set that flattens nodes into rows and keeps them current as the tree
 * changes, list, drawer and endless pager adapters, and fragment navigation and fragment pager
 * helpers. record attaches an observer that logs each range notification as a short string, so a
 * test compares a whole sequence of notifications at once. titles turns the adapter's rows into
 * their strings for the same kind of comparison.
 */
package de.elvivio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.List;

import de.elvivio.app.ExtendedFragmentPagerAdapter;
import de.elvivio.fragmentnavigation.FragmentNavigationHandler;
import de.renvevia.acardo.BackendTestRunner;

@RunWith(BackendTestRunner.class)
public class AdaptersTest {

	private static class TextAdapter extends BaseRecyclerAdapter<TreeNode<String>> {
		/**
		 * Every row is a plain TextView showing its node's data; viewType is ignored.
		 */
		@Override
		public View inflateItemView(int viewType, ViewGroup parent) {
			return new TextView(parent.getContext());
		}

		@Override
		public void fillItemView(BaseViewHolder<TreeNode<String>> holder) {
			((TextView) holder.itemView).setText(holder.getItem().getData());
		}
	}

	/**
	 * Entries are sign, start and count, e.g. "+1x2" for two rows inserted from position 1; "-"
	 * marks removal and "~" a change, and a plain onChanged is not logged.
	 */
	private static List<String> record(RecyclerView.Adapter<?> adapter) {
		List<String> events = new ArrayList<>();
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int count) { events.add("+" + start + "x" + count); }

			@Override
			public void onItemRangeRemoved(int start, int count) { events.add("-" + start + "x" + count); }

			@Override
			public void onItemRangeChanged(int start, int count) { events.add("~" + start + "x" + count); }
		});
		return events;
	}

	private static List<String> titles(List<TreeNode<String>> rows) {
		List<String> titles = new ArrayList<>();
		for (TreeNode<String> row : rows) titles.add(row.getData());
		return titles;
	}

	@Test
	public void dataSetsReportEachChangeToTheirAdapter() {
		TextAdapter adapter = new TextAdapter();
		List<String> events = record(adapter);
		RecyclerAdapterDataSet<TreeNode<String>> rows = new RecyclerAdapterDataSet<>(adapter);
		// Trace: add gives +0x1, addAll of two gives +1x2, set(1) gives ~1x1, the iterator's set
		// on the first row ~0x1, its remove -0x1, and clear of the two left rows -0x2.
		rows.add(new TreeNode<>("a", null));
		rows.addAll(Arrays.asList(new TreeNode<>("b", null), new TreeNode<>("c", null)));
		rows.set(1, new TreeNode<>("B", null));
		ListIterator<TreeNode<String>> it = rows.listIterator();
		it.next();
		it.set(new TreeNode<>("A", null));
		it.remove();
		rows.clear();
		assertEquals(List.of("+0x1", "+1x2", "~1x1", "~0x1", "-0x1", "-0x2"), events);

		int[] pagerChanges = {0};
		// createPage returns null because no page is ever built; only the notifications are
		// counted.
		SimplePagerAdapter<String> pager = new SimplePagerAdapter<String>(null) {
			@Override
			protected View createPage(LayoutInflater inflater, int position) { return null; }
		};
		pager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() { pagerChanges[0]++; }
		});
		PagerAdapterDataSet<String> pages = new PagerAdapterDataSet<>(pager);
		// Three onChanged calls are expected in all for setItems, add and remove together.
		pager.setItems(pages, false);
		pages.add("eins");
		pages.remove(0);
		assertEquals(3, pagerChanges[0]);
	}

	@Test
	public void treeDataSetKeepsFlatRowsInStepWithTheTree() {
		// The second constructor argument is the parent: A holds A1 and A2, A2 holds A2a, and B is
		// expandable with B1; B starts collapsed, so B1 is not a row.
		TreeNode<String> a = new TreeNode<>("A", null), b = new ExpandableTreeNode<>("B", null);
		new TreeNode<>("A1", a);
		TreeNode<String> a2 = new TreeNode<>("A2", a);
		new TreeNode<>("A2a", a2);
		new TreeNode<>("B1", b);
		TextAdapter adapter = new TextAdapter();
		TreeRecyclerAdapterDataSet<String> tree = new TreeRecyclerAdapterDataSet<>(adapter, new ArrayList<>(List.of(a, b)));
		// The observer is attached after the data set is built, so the initial fill is not logged.
		List<String> events = record(adapter);
		assertEquals(List.of("A", "A1", "A2", "A2a", "B"), titles(adapter.getDataSet()));

		new TreeNode<>("A3", a);
		assertEquals(List.of("A", "A1", "A2", "A2a", "A3", "B"), titles(adapter.getDataSet()));
		a.removeChild(a.getChildren().get(2));
		assertEquals(List.of("A", "A1", "A2", "A2a", "B"), titles(adapter.getDataSet()));
		((ExpandableTreeNode<String>) b).expand();
		assertEquals(List.of("A", "A1", "A2", "A2a", "B", "B1"), titles(adapter.getDataSet()));
		a2.setChildren(new ArrayList<>(List.of(new TreeNode<>("X", null), new TreeNode<>("Y", null))));
		assertEquals(7, adapter.getItemCount());
		// Trace: A3 inserted at 4 (+4x1); A's child at index 2 is A3, removed at 4 (-4x1);
		// expanding B changes its row at 4 (~4x1) and inserts B1 at 5 (+5x1); replacing A2a by X
		// and Y reuses row 3 (~3x1) and inserts one row at 4 (+4x1), giving 7 rows.
		assertEquals(List.of("+4x1", "-4x1", "~4x1", "+5x1", "~3x1", "+4x1"), events);
		// Removing A2 also drops its subtree X and Y from the rows.
		a.removeChild(a2);
		assertEquals(List.of("A", "A1", "B", "B1"), titles(adapter.getDataSet()));
		TreeNode<String> c = new TreeNode<>("C", null);
		new TreeNode<>("C1", c);
		// Attaching C through setParent brings its child C1 along, placed after A's existing child
		// A1.
		c.setParent(a);
		assertEquals(List.of("A", "A1", "C", "C1", "B", "B1"), titles(adapter.getDataSet()));
	}

	@Test
	public void listAndPagerAdaptersShowTheirItems() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		int[] inflated = {0};
		// inflated counts inflateView calls, showing whether getView reuses the view it is given.
		SimpleAdapter<String> simple = new SimpleAdapter<String>(activity, new ArrayList<>(List.of("Kaffee", "Tee"))) {
			@Override
			protected View inflateView(LayoutInflater inflater, int position, ViewGroup parent) {
				inflated[0]++;
				return new TextView(parent.getContext());
			}

			@Override
			protected void fillView(View view, int position) {
				((TextView) view).setText(getItem(position));
			}
		};
		ListView list = new ListView(activity);
		View first = simple.getView(0, null, list);
		// Passing first as convertView returns the same view refilled with "Tee", with only one
		// inflation.
		assertSame(first, simple.getView(1, first, list));
		assertEquals("Tee", ((TextView) first).getText().toString());
		assertEquals(1, inflated[0]);

		DrawerListAdapter drawer = new DrawerListAdapter(activity, android.R.layout.simple_list_item_2, android.R.id.text1, android.R.id.text2);
		drawer.add(new DrawerItem("Start", "Angebote", 0));
		drawer.add(new DrawerItem("Profil", "Konto", 0));
		// After selecting index 1, row 0 hides its second text view while row 1 shows its
		// subtitle.
		drawer.setSelected(1);
		assertEquals(View.GONE, drawer.getView(0, null, list).findViewById(android.R.id.text2).getVisibility());
		assertEquals("Konto", ((TextView) drawer.getView(1, null, list).findViewById(android.R.id.text2)).getText().toString());

		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		EndlessPagerAdapter<String> endless = new EndlessPagerAdapter<String>(activity, List.of("1", "2", "3")) {
			@Override
			protected View createPage(LayoutInflater inflater, int position) {
				TextView page = new TextView(getContext());
				page.setText(getItem(position));
				return page;
			}
		};
		pager.setAdapter(endless);
		// Position 7 maps to item 7 mod 3 = 1, which is "2"; three children are the current page
		// plus one on each side, ViewPager's default offscreen limit.
		pager.setCurrentItem(7, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", endless.getItem(7));
		assertEquals(3, pager.getChildCount());
	}

	/**
	 * Public static with a no-argument constructor, as the FragmentManager needs to re-create
	 * fragments.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
			return new FrameLayout(inflater.getContext());
		}
	}

	@Test
	public void fragmentNavigationAndFragmentPagerKeepTheirFragments() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		FragmentNavigationHandler navigation = new FragmentNavigationHandler(activity.getSupportFragmentManager(), container.getId());
		List<Fragment> shown = new ArrayList<>();
		// The listener records each fragment shown and returns null only because the callback must
		// return a value.
		navigation.setFragmentChangeListener(f -> { shown.add(f); return null; });
		Page root = new Page(), detail = new Page();
		navigation.addFragment(root, true);
		navigation.addFragment(detail, false);
		assertSame(detail, navigation.getTopFragment());
		// Back pops detail and reports root as shown again; at root it returns false and leaves
		// root in place, so shown ends as root, detail, root.
		assertEquals(true, navigation.onBackPressed());
		assertSame(root, navigation.getTopFragment());
		assertEquals(false, navigation.onBackPressed());
		assertEquals(List.of(root, detail, root), shown);

		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		ExtendedFragmentPagerAdapter pages = new ExtendedFragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public int getCount() { return 4; }

			@NonNull
			@Override
			public Fragment getItem(int position) { return new Page(); }
		};
		// With four pages, current page 0 and the default offscreen limit, only pages 0 and 1 are
		// active, so page 3 gives null.
		pager.setAdapter(pages);
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> visited = new ArrayList<>();
		pages.forEachActiveFragment(pager, (fragment, values) -> visited.add(fragment));
		assertEquals(2, visited.size());
		assertSame(pages.getActiveFragment(pager, 1), visited.get(1));
		assertNull(pages.getActiveFragment(pager, 3));
	}
}
