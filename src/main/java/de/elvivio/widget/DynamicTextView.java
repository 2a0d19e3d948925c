/*
 * Resizes the text so that both the current text and the text present at construction measure
 * narrower than the view's width minus padding. The size is found by binary search in refitText,
 * which runs on measure, on text change and when the width changes.
 */
package de.elvivio.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class DynamicTextView extends AppCompatTextView {

	private Paint mTestPaint;
	private String mMaxText;

	public DynamicTextView(Context context) {
		super(context);
		initialize();
	}

	public DynamicTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DynamicTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/*
	 * Re size the font so the specified text fits in the text box assuming the text box is the specified width.
	 */
	protected void refitText(final String text, final int textWidth) {
		// Zero or negative width, such as before layout, keeps the current size.
		if (textWidth <= 0) {
			return;
		}

		final int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
		float threshold = 0.5f; // How close we have to be

		// Measures on a copy so trial sizes do not change the displayed text.
		mTestPaint.set(this.getPaint());

		// Binary search for the largest px size between 8 and the view height at which both
		// strings fit; height 40 first tries 24, then 16 or 32, and stops once the range is within
		// 0.5 px.
		float hi = this.getHeight();
		if (hi <= 0) {
			return;
		}
		float lo = 8; // MIN_SIZE;

		while ((hi - lo) > threshold) {
			final float mid = (hi + lo) / 2;
			mTestPaint.setTextSize(mid);
			if (mTestPaint.measureText(text) >= targetWidth || mTestPaint.measureText(mMaxText) >= targetWidth) {
				hi = mid;
			} else {
				lo = mid;
			}
		}
		// lo is the last size that fitted, or 8 if none did.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	}

	private void initialize() {
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());

		String text = this.getText().toString();
		// Keeps the initial text, such as one set in XML, as a second string that must fit at
		// every refit.
		mMaxText = text;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int height = this.getMeasuredHeight();
		refitText(this.getText().toString(), parentWidth);
		// Takes the full size from the width spec whatever its mode, keeping the measured height.
		this.setMeasuredDimension(parentWidth, height);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}
}
