package de.elvivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvivio.app.FontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Caution:</b> Attention if you use in this adapter lazy initialized
 * collections you must track the life cycle of them
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final Context context;

	protected List<T> dataSet;

	public SimpleAdapter(Context context) {
		this(context, null);
	}

	public SimpleAdapter(Context context, List<T> dataSet) {
		this.context = context;
		// getContext() reads the field, so context must be assigned before this line.
		this.inflater = LayoutInflater.from(getContext());

		// A null list becomes an empty ArrayList here.
		setDataSet(dataSet);
	}

	@Deprecated
	/** @deprecated Use {@link #setDataSet(List, boolean)} or {@link #setDataSet(List)} */
	public void replaceDataSet(List<T> dataSet) {
		setDataSet(dataSet, true);
	}

	public void setDataSet(List<T> dataSet) {
		// A non-null list is kept by reference, so outside changes to it show up in the adapter
		// but are not notified. A null list becomes an empty copy.
		setDataSet(dataSet, dataSet == null);
	}

	public void setDataSet(List<T> dataSet, boolean newList) {
		if ((newList)) {
			// Copying detaches the adapter from later changes to the caller's list.
			this.dataSet = new ArrayList<T>();
			if (dataSet != null && dataSet.size() > 0)
				this.dataSet.addAll(dataSet);
		} else
			this.dataSet = dataSet;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataSet != null ? dataSet.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return dataSet != null ? dataSet.get(position) : null;
	}

	@Override
	public long getItemId(int Id) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Inflation and the font override happen only for new views. fillView() runs on every
		// call, since recycled views hold old data.
		if (view == null) {
			view = inflateView(inflater, position, parent);

			// set font
			FontManager.getInstance().overrideFonts(getContext(), view);
		}

		fillView(view, position);
		return view;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Inflate a new view for be caught in {@code convertView}.
	 * 
	 * @param position
	 *            The adapter item's position.
	 * @param parent
	 *            The parent view
	 * @return The inflated view
	 */
	protected abstract View inflateView(LayoutInflater inflater, int position, ViewGroup parent);

	/**
	 * Fill the passed view with specific data. The view is inflated by specific layout.
	 * 
	 * @param view
	 * @param position
	 */
	protected abstract void fillView(View view, int position);
}
