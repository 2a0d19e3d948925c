/*
 * Spreads adapter items over two vertical columns inside a ScrollView, alternating between them,
 * for a staggered grid. The columns are looked up by id among the view's own children, so a layout
 * containing left_column and right_column must be in place before setAdapter is called. Each item
 * is wrapped in an inflated container with a selector overlay. Clicks on either the item or the
 * overlay are reported with the item's position and id.
 */
package de.elvivio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class MasonryView extends ScrollView implements View.OnClickListener {
	private ListAdapter mAdapter;
	private LinearLayout mLeftColumn;
	private LinearLayout mRightColumn;
	private OnItemClickListener mOnItemClickListener;

	public MasonryView(Context context) {
		super(context);
	}

	public  MasonryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public  MasonryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// Rebuilds immediately. No data observer is registered, so adapter changes show only after
		// another setAdapter call.
		mAdapter = adapter;
		invalidateViews();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	protected void invalidateViews() {
		// The columns are looked up once and kept. If an id is missing, the column stays null and
		// the removeAllViews calls below fail.
		if (mLeftColumn == null) {
			mLeftColumn = (LinearLayout) findViewById(R.id.left_column);
		}
		if (mRightColumn == null) {
			mRightColumn = (LinearLayout) findViewById(R.id.right_column);
		}
		mLeftColumn.removeAllViews();
		mRightColumn.removeAllViews();
		if (mAdapter != null) {
			View emptyText = getEmptyView();
			
			if (mAdapter.isEmpty()) {
				if (emptyText != null) {
					emptyText.setVisibility(View.VISIBLE);
				}
			} else {
				if (emptyText != null) {
					emptyText.setVisibility(View.GONE);	
				}
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				int count = mAdapter.getCount();
				for (int i = 0; i < count; i++) {
					// A null convertView means every item view is created fresh on each rebuild.
					View newView = mAdapter.getView(i, null, MasonryView.this);
					if (newView != null) {
						newView.setClickable(true);
						newView.setOnClickListener(this);
						newView.setTag(R.id.MasonryView_item, new Item(i));
						ViewGroup container = ((ViewGroup)inflater.inflate(R.layout.masonry_item_container, null));

						// add selector
						View selectorView = container.findViewById(R.id.selector);
						// The selector fills the container and is clickable, so touches over the
						// item reach it. It carries its own Item tag, so onClick can resolve the
						// position from either view.
						selectorView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						selectorView.setBackgroundResource(R.drawable.drawer_list_selector);
						selectorView.setClickable(true);
						selectorView.setOnClickListener(this);
						selectorView.setTag(R.id.MasonryView_item, new Item(i));

						// add item
						container.addView(newView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						
						// Parity uses the adapter position, so positions 0, 2 and 4 go left and 1
						// and 3 go right, even when a null view is skipped.
						if (i % 2 == 0) {
							mLeftColumn.addView(container);
						} else {
							mRightColumn.addView(container);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null && mAdapter != null) {
			// The clicked view may be the item or its selector; both carry the same Item tag.
			Object obj = v.getTag(R.id.MasonryView_item);
			if (obj instanceof Item) {
				Item item = (Item) obj;
				mOnItemClickListener.onItemClick(MasonryView.this, v, item.position, mAdapter.getItemId(item.position));
			}
		}
	}
	
	/**
	 * Returns null here, so the empty-state branches in invalidateViews act only when a subclass
	 * overrides this.
	 */
	public View getEmptyView() {
		return null;
	}
	
	public interface OnItemClickListener  {
		public void onItemClick(MasonryView parent, View view, int position, long id);
	}
	
	private static class Item {
		int position;
		Item(int pos) {
			position = pos;
		}
	}
}
