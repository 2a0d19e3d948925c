// Stand-in for PageIndicatorView (com.rd): a row of dots for the pages of a ViewPager, the current one in the selected colour.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;
	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			update();
		}
	};
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private int count;
	private int selected;
	private float offset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Defaults here are dark and light grey, where the real view defaults to white for the
	 * selected dot and a translucent white for the others.
	 */
	private int selectedColor = Color.DKGRAY;
	private int unselectedColor = Color.LTGRAY;
	private boolean autoVisibility = true;

	/**
	 * XML attributes reach only View here, while the real view also reads its own indicator
	 * attributes from them, such as colours, radius and the pager to follow.
	 */
	public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 8 * density;
	}

	/** Hides the view while there are fewer than two pages (on by default). */
	public void setAutoVisibility(boolean autoVisibility) {
		this.autoVisibility = autoVisibility;
		update();
	}

	/** Follows the pager's pages and its adapter's page count; null detaches. */
	public void setViewPager(@Nullable ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
			viewPager.removeOnAdapterChangeListener(this);
		}
		viewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(this);
			pager.addOnAdapterChangeListener(this);
		}
		setAdapter(pager != null ? pager.getAdapter() : null);
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public void setUnselectedColor(int color) {
		unselectedColor = color;
		invalidate();
	}

	private void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) adapter.unregisterDataSetObserver(adapterObserver);
		adapter = newAdapter;
		if (adapter != null) adapter.registerDataSetObserver(adapterObserver);
		update();
	}

	private void update() {
		count = adapter != null ? adapter.getCount() : 0;
		selected = viewPager != null ? Math.max(0, Math.min(viewPager.getCurrentItem(), count - 1)) : 0;
		offset = 0;
		if (autoVisibility) setVisibility(count > 1 ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
	}

	@Override
	public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
		setAdapter(newAdapter);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		selected = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// While a drag settles, onPageScrolled keeps moving the dot.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			selected = position;
			offset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.round(getPaddingLeft() + getPaddingRight() + dotsWidth());
		int height = Math.round(getPaddingTop() + getPaddingBottom() + 2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth()) / 2 + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// The selected colour moves from the current dot to the next one as the page is dragged.
			float weight = i == selected ? 1 - offset : i == selected + 1 ? offset : 0;
			paint.setColor(ColorUtils.blendARGB(unselectedColor, selectedColor, weight));
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}

	private float dotsWidth() {
		return count > 0 ? count * 2 * radius + (count - 1) * spacing : 0;
	}
}
