/*
 * Draws a horizontal bar that either grows outward from the center in proportion to a progress
 * value or, while animating, shows two filled segments sweeping left to right. Color, frame
 * interval and whether to start animating come from XML attributes read in init. Animation is a
 * Runnable that reposts itself on a Handler: each tick moves the segments by elapsed time,
 * invalidates the view and schedules the next tick. setAnimating and the attach and detach
 * callbacks start and stop that chain, and onDraw chooses the rects from mIsAnimating.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CenteredProgressBar extends View {

	private static final int DEFAULT_COLOR = 0xFF000000;
	private static final int DEFAULT_ANIMATION_RESOLUTION = 16; // Milliseconds between each animation frame
	/**
	 * Divided by 1000 in updateAnimation to get pixels per millisecond, so 1000 means one pixel
	 * for each elapsed millisecond.
	 */
	private static final float PIXELS_PER_SECOND = 1000;

	private final Rect mBounds = new Rect();
	private final Rect mProgressRect = new Rect();
	private final Rect mAnimRect1 = new Rect();
	private final Rect mAnimRect2 = new Rect();
	private Paint mMainPaint = null;
	private boolean mIsAnimating = false;
	/**
	 * Uptime of the previous tick; reset whenever animation starts so the first step is not
	 * measured from a stale time.
	 */
	private long mLastMs;
	private Handler mAnimationTimerHandler;
	private Runnable mAnimationTick;

	public CenteredProgressBar(Context context) {
		super(context);
		init(context, null);
	}

	public CenteredProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CenteredProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		int progressColor = DEFAULT_COLOR;
		int millis = DEFAULT_ANIMATION_RESOLUTION;
		boolean indeterminate = false;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredProgressBar);

			final int N = a.getIndexCount();
			// Only attributes actually set in XML are visited; unset ones keep the defaults
			// assigned above.
			for (int attr, i = 0; i < N; i++) {
				attr = a.getIndex(i);
				if (attr == R.styleable.CenteredProgressBar_progressColor) {
					progressColor = a.getColor(attr, DEFAULT_COLOR);
				} else if (attr == R.styleable.CenteredProgressBar_animationResolution) {
					millis = a.getInt(attr, DEFAULT_ANIMATION_RESOLUTION);
				} else if (attr == R.styleable.CenteredProgressBar_indeterminate) {
					indeterminate = a.getBoolean(attr, false);
				}
			}
			a.recycle();
		}

		mMainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMainPaint.setStyle(Paint.Style.FILL);
		mMainPaint.setColor(progressColor);
		// The no-argument Handler binds to the looper of the constructing thread, normally the UI
		// thread, so ticks run there and may touch view state.
		mAnimationTimerHandler = new Handler();
		// Copied into a final local so the anonymous Runnable can capture it.
		final int animationResolution = millis;
		mAnimationTick = new Runnable() {
			public void run() {
				updateAnimation();
				invalidate();
				// The tick reschedules itself. The chain only ends when setAnimating(false) or
				// detaching from the window removes the callbacks.
				mAnimationTimerHandler.postDelayed(mAnimationTick, animationResolution);
			}
		};
		
		if (indeterminate) {
			setAnimating(true);
		}
	}

	private void updateAnimation() {
		long nowMs = SystemClock.uptimeMillis();
		long dt = nowMs - mLastMs;
		// Elapsed time scaled to pixels and truncated; a 16 ms frame gives a step of 16, a 0 ms
		// gap gives 0.
		int step = (int) (dt * (PIXELS_PER_SECOND / 1000.0f));
		// Segment 1 grows from the left edge by step each tick and spans the full height.
		mAnimRect1.set(0, 0, mAnimRect1.right + step, mBounds.height());
		if (mAnimRect1.right > mBounds.width()) {
			// Once segment 1 passes the right edge it restarts off-screen to the left, so the
			// sweep repeats.
			mAnimRect1.right = -50;
		}
		// Segment 2 runs from 50 px past segment 1's right edge, plus this tick's step, to the
		// right edge, leaving a moving gap; width 300, right 100 and step 16 give 166 to 300.
		mAnimRect2.set(mAnimRect1.right + step + 50, 0, mBounds.width(), mBounds.height());
		mLastMs = nowMs;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Both the animation and setProgress read these bounds, so they stay 0x0 until the first
		// size change.
		mBounds.set(0, 0, w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsAnimating) {
			// setAnimating may already have posted the tick before attachment; removing it first
			// keeps a single self-reposting chain.
			mAnimationTimerHandler.removeCallbacks(mAnimationTick);
			mLastMs = SystemClock.uptimeMillis();
			mAnimationTimerHandler.post(mAnimationTick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so ticks are not posted for a detached view; mIsAnimating stays set, so
		// attaching again resumes it.
		mAnimationTimerHandler.removeCallbacks(mAnimationTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!mIsAnimating) {
			canvas.drawRect(mProgressRect, mMainPaint);
		} else {
			canvas.drawRect(mAnimRect1, mMainPaint);
			canvas.drawRect(mAnimRect2, mMainPaint);
		}
	}

	/**
	 * 
	 * @param progress
	 *            a float in the range [0,1]
	 */
	public void setProgress(float progress) {
		// Centered span of width times progress: width 200 and progress 0.5 give left 100 - 50 =
		// 50 and right 150. Uses the bounds at call time, so a call before onSizeChanged gives an
		// empty rect.
		mProgressRect.set((int) (mBounds.centerX() - ((float) mBounds.width() / 2.0f) * progress), 0, (int) (mBounds.centerX() + ((float) mBounds.width() / 2.0f) * progress),
				mBounds.height());
		invalidate();
	}

	public void setAnimating(boolean isAnimating) {
		mIsAnimating = isAnimating;

		if (mIsAnimating) {
			// Collapsing both segments restarts the sweep from the left edge.
			mAnimRect1.set(0, 0, 0, 0);
			mAnimRect2.set(0, 0, 0, 0);
			mLastMs = SystemClock.uptimeMillis();
			// Starts the tick chain; stopping only needs removeCallbacks because each tick posts
			// the next one.
			mAnimationTimerHandler.post(mAnimationTick);
		} else {
			mAnimationTimerHandler.removeCallbacks(mAnimationTick);
		}
	}
}
