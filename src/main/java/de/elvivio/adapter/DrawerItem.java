/*
 * Holds the display data for one drawer entry: a title, an optional subtitle, an icon resource id,
 * a fragment class to show and a merged argument Bundle, each with a getter and setter.
 */
package de.elvivio.adapter;

import android.os.Bundle;

/**
 * Just a holder of items to diplay in drawer list
 */
@Deprecated
public class DrawerItem {

	private String title, subTitle;
	private int iconResId;
	private Class<?> contentFragment;
	private Bundle arguments;
	
	/**
	 * Delegates to the three-argument constructor, so subTitle and arguments both stay null.
	 */
	public DrawerItem(String title, int iconResId) {
		this(title, iconResId, null);
	}
	
	public DrawerItem(String title, String subTitle, int iconResId) {
		this(title, subTitle, iconResId, null);
	}

	/**
	 * Leaves arguments null, so getContentArguments returns null for items built here or through
	 * the two-argument constructor until setContentArguments is called.
	 */
	public DrawerItem(String title, int iconResId, Class<?> contentFragment) {
		this.title = title;
		this.iconResId = iconResId;
		this.contentFragment = contentFragment;
	}

	public DrawerItem(String title, String subTitle, int iconResId, Class<?> contentFragment, Bundle...arguments) {
		this.title = title;
		this.subTitle = subTitle;
		this.iconResId = iconResId;
		this.contentFragment = contentFragment;
		// Even with no bundles passed, as from the three-argument subtitle constructor, this
		// creates an empty Bundle rather than leaving null.
		setContentArguments(arguments);
	}
	
	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public Class<?> getContentFragment() {
		return contentFragment;
	}

	public void setContentFragment(Class<?> contentFragment) {
		this.contentFragment = contentFragment;
	}

	public Bundle getContentArguments() {
		return arguments;
	}

	public void setContentArguments(Bundle... arguments) {
		// Replaces any earlier Bundle with a fresh one and copies the given bundles in order; when
		// two share a key the later wins, e.g. {a=1} then {a=2} yields a=2.
		this.arguments = new Bundle();
		for (Bundle b : arguments)
			this.arguments.putAll(b);
	}

}
