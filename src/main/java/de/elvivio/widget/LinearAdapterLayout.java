/*
 * Lays out every adapter item as a direct child of a LinearLayout, without view recycling, and
 * rebuilds all children whenever the adapter reports a change. viewMap links each child to its
 * adapter position, so the single onClick handler can report the position and item id to the
 * OnItemClickListener.
 */
package de.elvivio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

public class LinearAdapterLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Maps child views to adapter positions. It is cleared and refilled together with the
	 * children.
	 */
	private final HashMap<View, Integer> viewMap = new HashMap<View, Integer>();
	private ListAdapter mAdapter;
	private OnItemClickListener itemClickListener;
	private int selectorResId = 0;
	private CustomDataSetObserver mDatasetObserver = new CustomDataSetObserver();

	public LinearAdapterLayout(Context context) {
		super(context);
	}

	public LinearAdapterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void invalidateViews() {
		removeAllViews();
		viewMap.clear();
		if (mAdapter != null) {
			final int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// Passes null as convertView, so each rebuild creates fresh views. A null child is
				// skipped, but later children keep their adapter positions; for example, a null at
				// position 1 still maps the next view to 2.
				View childView = mAdapter.getView(i, null, this);
				if (childView != null) {
					addView(childView);
					viewMap.put(childView, i);
					
					// Only positive ids are applied. setSelector does not touch existing children,
					// so a new selector shows after the next rebuild.
					if (selectorResId > 0) {
						childView.setBackgroundResource(selectorResId);
					}
					
					connectToListener(childView, itemClickListener);
				}
			}
		}
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached first, so its changes no longer rebuild this layout.
		if (mAdapter != null && mDatasetObserver.isRegistered()) {
			mAdapter.unregisterDataSetObserver(mDatasetObserver);
		}
		
		mAdapter = adapter;
		
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDatasetObserver);
			mDatasetObserver.setIsRegistered(true);
		}
		
		invalidateViews();
		invalidate();
	}

	private void connectToListener(final View child, OnItemClickListener listener) {
		// The layout itself is the click handler. A null listener clears click handling on the
		// child.
		child.setOnClickListener(listener != null ? this : null);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		// Children that already exist are rewired now. Later rebuilds read itemClickListener
		// instead.
		for (Map.Entry<View, Integer> view : viewMap.entrySet()) {
			connectToListener(view.getKey(), listener);
		}
		itemClickListener = listener;
	}
	
	public void setSelector(int selectorResId) {
		this.selectorResId = selectorResId;
		invalidate();
	}
		
	@Override
	public void onClick(View v) {
		ListAdapter adapter = getAdapter();
		if (adapter != null && itemClickListener != null) {
			// Views not in viewMap, such as removed children, are ignored.
			Integer index = viewMap.get(v);
			if (null != index) {
				itemClickListener.onItemClick(this, v, index, adapter.getItemId(index));
			}
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(LinearAdapterLayout parent, View view, int position, long id);
	}
	
	private class CustomDataSetObserver extends DataSetObserver {
		private boolean isRegistered = false;
		@Override 
		public void onChanged() {
			super.onChanged();
			Log.i("LinearAdapterLayout", "DataSetObserver onChanged()");
			invalidateViews();
			invalidate();
		}
		@Override
		public void onInvalidated() {
			super.onInvalidated();
			Log.i("LinearAdapterLayout", "DataSetObserver onInvalidated()");
			invalidateViews();
			invalidate();
		}
		boolean isRegistered() {
			return isRegistered;
		}
		void setIsRegistered(boolean isRegistered) {
			this.isRegistered = isRegistered;
		}
	}
	
}
