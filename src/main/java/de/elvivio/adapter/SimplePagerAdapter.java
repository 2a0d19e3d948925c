package de.elvivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Caution:</b> Attention if you use in this adapter lazy initialized collections you must track the life cycle of
 * them
 */
public abstract class SimplePagerAdapter<T> extends PagerAdapter {

	private final Context context;
	protected List<T> items;

	public SimplePagerAdapter(Context context) {
		this(context, null);
	}

	public SimplePagerAdapter(Context context, List<T> items) {
		this.context = context;
		// Unlike setItems(), this keeps the list by reference with no copy and no notification. A
		// null list stays null and getCount() returns 0.
		this.items = items;
	}

	@Deprecated
	/** @see {@link #setItems(List, boolean)} or {@link #setItems(List)}. */
	public void replaceItems(List<T> items) {
		setItems(items, true);
	}

	public void setItems(List<T> items) {
		// A null list becomes an empty ArrayList. A non-null list is kept by reference.
		setItems(items, items == null);
	}

	public void setItems(List<T> items, boolean newList) {
		if (newList) {
			// Copying detaches the adapter from later changes to the caller's list.
			this.items = new ArrayList<T>();
			if (items != null && items.size() > 0)
				this.items.addAll(items);
		} else
			this.items = items;

		notifyDataSetChanged();
	}

	protected Context getContext() {
		return context;
	}

	public T getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem() returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each instantiation inflates a fresh page, and destroyItem() discards it. No page views
		// are reused.
		View view = getPage(position);
		container.addView(view);
		return view;
	}

	/**
	 * Obtain a page view at the given index position.
	 * Returns view that represents the data associated with a specific position.
	 * 
	 * @param position The page to view.
	 * @return A view for this page.
	 */
	public View getPage(int position) {
		return createPage(LayoutInflater.from(getContext()), position);
	}

	/**
	 * Obtain a page view from the given inflater.
	 * 
	 * @param inflater The inflater to process the layout.
	 * @param position the position for the page.
	 * @return The page view.
	 */
	protected abstract View createPage(LayoutInflater inflater, int position);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after notifyDataSetChanged() so they show the current items.
		return POSITION_NONE;
	}
}
