package de.elvivio.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Helper for a parent's onInterceptTouchEvent: once a move passes the touch slop, the subclass
 * decides from the absolute x and y distances whether the gesture is intercepted.
 */
public abstract class SlopTouchInterceptor {

	private final int touchSlop;
	private float downX;
	private float downY;

	public SlopTouchInterceptor(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean shouldIntercept(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return false;
			case MotionEvent.ACTION_MOVE:
				float diffX = Math.abs(event.getX() - downX);
				float diffY = Math.abs(event.getY() - downY);
				return Math.max(diffX, diffY) > touchSlop && shouldInterceptDistanceMove(diffX, diffY);
			default:
				return false;
		}
	}

	public abstract boolean shouldInterceptDistanceMove(float diffX, float diffY);
}
