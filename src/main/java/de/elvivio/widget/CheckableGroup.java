/*
 * Keeps at most one Checkable descendant checked at a time through clicks and the check methods,
 * like radio buttons, at any nesting depth. When views are added or removed, the tree below them
 * is walked and Checkable views are kept in an ordered list whose positions are the indices used
 * by the public methods. Clicks and the check methods all lead into onCheckedChanged, which
 * unchecks the previous view, records the new index in mCheckedIdx and notifies the listener.
 */
package de.elvivio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes a group of arbitrary {@link Checkable} views behave like radiobuttons.
 * Child nodes of type {@link Checkable} are added transparently.
 * 
 */
public class CheckableGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableGroup group, int index);
	}

	/**
	 * Index into checkables of the checked view, or -1 when none is checked.
	 */
	private int mCheckedIdx = -1;
	/**
	 * Ordered depth-first, with descendants before their container, in the order views were added.
	 */
	private final List<View> checkables = new ArrayList<View>();
	private OnCheckedChangeListener listener;

	public CheckableGroup(Context context) {
		super(context);
	}

	public CheckableGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public CheckableGroup(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public void onViewAdded(View child) {
		// Called for direct children; the recursion collects Checkable views already nested inside
		// them at that moment.
		recursivelyAddCheckableViews(child);
	}

	@Override
	public void onViewRemoved(View child) {
		recursivelyRemoveCheckableViews(child);
	}

	private void recursivelyRemoveCheckableViews(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursivelyRemoveCheckableViews(group.getChildAt(i));
			}
		}
		int idx = checkables.indexOf(view);
		if (idx >= 0) {
			checkables.remove(idx);
			// Removing an earlier entry shifts later ones down, so the checked index follows it:
			// checked 3, removed 1, becomes 2. Removing the checked view itself clears the
			// selection.
			if (idx < mCheckedIdx) {
				mCheckedIdx--;
			} else if (idx == mCheckedIdx) {
				mCheckedIdx = -1;
			}
		}
	}

	private void recursivelyAddCheckableViews(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursivelyAddCheckableViews(group.getChildAt(i));
			}
		}
		if (view instanceof Checkable) {
			addCheckableView(view);
		}
	}

	private void addCheckableView(View view) {
		checkables.add(view);
		// Replaces any click listener the child had. A click always checks and never unchecks, so
		// clicking a checked child leaves it checked.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Checkable c = (Checkable) v;
				c.setChecked(true);
				onCheckedChanged(c, c.isChecked());
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		listener = l;
	}

	public int getCheckedChildIndex() {
		return mCheckedIdx;
	}

	public int getCheckedChildId() {
		View child = getCheckedChild();
		// Returns -1 when nothing is checked.
		return child != null ? child.getId() : -1;
	}

	public View getCheckedChild() {
		return (View) getCheckableChildAt(mCheckedIdx);
	}

	public void checkChildAt(int idx) {
		Checkable child = getCheckableChildAt(idx);
		check(child, true);
	}

	public void check(int id) {
		// Throws ClassCastException if the view with this id is not Checkable; an id that is not
		// found gives null, which check ignores.
		Checkable v = (Checkable) findViewById(id);
		check(v, true);
	}

	public void clearCheck() {
		Checkable child = getCheckableChildAt(mCheckedIdx);
		check(child, false);
	}

	protected void check(Checkable v, boolean checked) {
		if (v != null) {
			v.setChecked(checked);
			onCheckedChanged(v, v.isChecked());
		}
	}

	protected void onCheckedChanged(Checkable child, boolean isChecked) {
		// -1 if the child is not in checkables.
		int idx = indexOfCheckableChild(child);
		if (isChecked) {
			if (idx != mCheckedIdx) {
				Checkable prevCheckable = getCheckableChildAt(mCheckedIdx);
				if (prevCheckable != null) {
					// The old view is unchecked before the new index is recorded, so only one
					// stays checked.
					prevCheckable.setChecked(false);
				}
				mCheckedIdx = idx;
			}
		} else if (idx == mCheckedIdx) {
			mCheckedIdx = -1;
		}

		// The listener is called every time, even when the index did not change, such as when a
		// checked child is clicked again.
		if (listener != null) {
			listener.onCheckedChanged(this, mCheckedIdx);
		}
	}

	public Checkable getCheckableChildAt(int idx) {
		// Out-of-range indices, including -1, give null instead of throwing, so callers can pass
		// mCheckedIdx without checking it.
		return idx >= 0 && idx < checkables.size() ? (Checkable) checkables.get(idx) : null;
	}

	public List<View> getCheckableChilds() {
		// Read-only view of the live list, so it reflects later additions and removals.
		return Collections.unmodifiableList(checkables);
	}

	private int indexOfCheckableChild(Checkable view) {
		return checkables.indexOf((View) view);
	}
}
