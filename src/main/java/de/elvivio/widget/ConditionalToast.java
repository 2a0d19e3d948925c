package de.elvivio.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Subclass of {@link Toast} for conditional display of toasts by providing a truth value
 * 
 */
public class ConditionalToast extends Toast {

	/**
	 * Fixed at construction; when it is false, show() does nothing.
	 */
	private final boolean condition;

	public ConditionalToast(Context context, boolean condition) {
		super(context);
		this.condition = condition;
	}

	/**
	 * Show the toast if the condition is {@code true}.
	 */
	@Override
	public void show() {
		if (condition) {
			super.show();
		}
	}
}
