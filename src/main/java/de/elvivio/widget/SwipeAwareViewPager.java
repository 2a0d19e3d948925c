/*
 * Gates a ViewPager's touch handling with one flag that enableSwipe can change at any time. While
 * the flag is off, both interception and touch handling return false and the next event already
 * reads the new value.
 */
package de.elvivio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages can still be changed in code.
 */
public class SwipeAwareViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public SwipeAwareViewPager(Context context) {
		super(context);
	}

	public SwipeAwareViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableSwipe(boolean enable) {
		swipeEnabled = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit keeps the pager's own handler from running at all while disabled, so
		// it builds no drag state from those events.
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onTouchEvent(ev);
	}
}
