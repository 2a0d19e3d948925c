/*
 * Flips the clicked view's enabled flag until the subclass reports completion through the
 * callback, and restores it at once if the subclass throws.
 */
package de.elvivio.widget;

import android.view.View;

public abstract class SerializedOnClickListener implements View.OnClickListener {

	public abstract void onClick(View view, Callback callback);
	
	public final void onClick(final View view) {
		final boolean enabled = view.isEnabled();
		view.setEnabled(!enabled);
		try {
			onClick(view, new Callback() {
				@Override
				public void onClickExecuted() {
					view.setEnabled(enabled);
				}
			});
		} catch (Exception e) {
			view.setEnabled(enabled);
		}
	}

	public interface Callback {
		void onClickExecuted();
	}

}
