package de.elvivio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvivio.app.FontManager;
import de.elvivio.view.ViewUtils;

/**
 * This adapter hold elements to display in drawer list and show them as
 * selectable elements
 * <ul>
 * <li>drawer item title: id in mTitleId and must be instance of {@link TextView}.</li>
 * <li>drawer item subTitle: id in mSubTitleId and must be instance of {@link TextView}.</li>
 * <li>drawer item icon: id in mIconId and must be instance of {@link ImageView}. Icon is inserted instead of title
 * compound drawables</li>
 * <li>drawer item check: id in mCheckId and is some {@link View}. It is made {@link View#VISIBLE} for selected drawable
 * and {@link View#INVISIBLE} for others</li>
 * </ul>
 */
@Deprecated
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

	private static final String TAG = DrawerListAdapter.class.getName();

	private LayoutInflater mInflater;
	private int mResourceId;
	/**
	 * -1 matches no position, so no row starts out selected.
	 */
	private int mSelectedPos = -1;

	// id to widgets
	private int mTitleId, mSubTitleId, mIconId, mCheckId;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context.
	 * @param resourceId
	 *            The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param itemViewIds
	 *            The resource IDs for title, subtitle, icon and check views. If the title ID is 0 the root view
	 *            must be a TextView instance or you will get an {@link IllegalStateException}.
	 */
	public DrawerListAdapter(Context context, int resourceId, int... itemViewIds) {
		super(context, resourceId);

		mResourceId = resourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// At least one id is required, or this throws ArrayIndexOutOfBoundsException. Missing
		// trailing ids default to 0, which disables that widget.
		mTitleId = itemViewIds[0];
		mSubTitleId = itemViewIds.length > 1 ? itemViewIds[1] : 0;
		mIconId = itemViewIds.length > 2 ? itemViewIds[2] : 0;
		mCheckId = itemViewIds.length > 3 ? itemViewIds[3] : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fonts are overridden only on freshly inflated rows. Recycled rows already had it done.
		if (convertView == null) {
			convertView = inflateView(position, parent);

			FontManager.getInstance().overrideFonts(convertView.getContext(), convertView);
		}

		// Runs on every bind, because a recycled row still shows the previous item's text, icon
		// and state.
		fillView(getItem(position), isPositionSelected(position), convertView);

		return convertView;
	}

	/**
	 * Inflate the view for the specific position
	 * 
	 * @param position
	 *            The adapter item's position.
	 * @param parent
	 *            The parent view
	 * @return The inflated view
	 */
	protected View inflateView(int position, ViewGroup parent) {
		return mInflater.inflate(mResourceId, parent, false);
	}

	/**
	 * Fill the passed view with specific data. The view is inflated by specific layout.
	 * 
	 * @param item
	 *            the drawer item to insert
	 * @param convertView
	 *            the view filled
	 */
	protected void fillView(DrawerItem item, boolean selected, View convertView) {

		TextView itemTitleView = getItemTitleView(convertView);
		TextView itemSubTitleView = getItemSubTitleView(convertView);
		ImageView itemIconView = getItemIconView(convertView);
		View itemCheckView = getItemCheckView(convertView);

		if (itemTitleView != null) {
			itemTitleView.setText(item.getTitle());
			// With no separate icon view, the icon goes into the title's left compound drawable.
			if (itemIconView == null)
				itemTitleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
		}

		if (itemSubTitleView != null) {
			// The subtitle shows only on the selected row and only if it is non-empty. Otherwise
			// it is GONE and takes no space.
			if (!TextUtils.isEmpty(item.getSubTitle()) && selected) {
				itemSubTitleView.setText(item.getSubTitle());
				itemSubTitleView.setVisibility(View.VISIBLE);
			} else
				itemSubTitleView.setVisibility(View.GONE);
		}

		if (itemIconView != null) {
			itemIconView.setImageResource(item.getIconResId());
		}

		if (itemCheckView != null) {
			// INVISIBLE rather than GONE keeps the check's space, so rows keep the same layout
			// whether selected or not.
			itemCheckView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}

		// Child views of the selected item are disabled, all others enabled
		ViewUtils.runOnChildViews(convertView, new ViewUtils.ViewRunnable() {

			@Override
			public void run(View view, Object... params) {
				// params[0] is the !selected flag passed after the runnable.
				view.setEnabled((Boolean) params[0]);
			}
		}, !selected);

	}

	protected TextView getItemTitleView(View rootView) {
		try {
			// A title id of 0 makes the root view itself the title. If that root is not a
			// TextView, this throws IllegalStateException.
			View itemView = mTitleId == 0 ? rootView : rootView.findViewById(mTitleId);
			return (TextView) itemView;
		} catch (ClassCastException e) {
			Log.e(TAG, "You must supply a resource ID for a TextView");
			throw new IllegalStateException(getClass().getName() + " requires the resource ID to be a TextView", e);
		}
	}

	protected ImageView getItemIconView(View rootView) {
		try {
			// The icon, subtitle and check are looked up only with a non-zero title id. With the
			// root acting as title they are all null.
			return mTitleId != 0 && mIconId != 0 ? (ImageView) rootView.findViewById(mIconId) : null;
		} catch (ClassCastException e) {
			Log.e(TAG, "You must supply a resource ID for an ImageView");
			throw new IllegalStateException(getClass().getName() + " requires the resource ID to be an ImageView", e);
		}
	}

	protected TextView getItemSubTitleView(View rootView) {
		try {
			View itemView = mTitleId != 0 && mSubTitleId != 0 ? rootView.findViewById(mSubTitleId) : null;
			return (TextView) itemView;
		} catch (ClassCastException e) {
			Log.e(TAG, "You must supply a resource ID for a TextView");
			throw new IllegalStateException(getClass().getName() + " requires the resource ID to be a TextView", e);
		}
	}

	protected View getItemCheckView(View rootView) {
		return mTitleId != 0 && mCheckId != 0 ? rootView.findViewById(mCheckId) : null;
	}

	public boolean isPositionSelected(int position) {
		return getSelected() == position;
	}

	/**
	 * Notifies the whole list so the old and new selected rows both redraw.
	 */
	public void setSelected(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return mSelectedPos;
	}
}
