// Stand-in for PhotoView: an ImageView that fits its image and zooms/pans it (pinch, double tap, drag) through the image matrix.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	/**
	 * Zoom limits here are 1, 2 and 4, where the real PhotoView defaults to minimum, medium and
	 * maximum scales of 1, 1.75 and 3.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 4f;

	// Made in init: ImageView's constructor may set a drawable before field initializers run.
	private Matrix baseMatrix;
	private Matrix zoomMatrix;
	private Matrix drawMatrix;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseMatrix = new Matrix();
		zoomMatrix = new Matrix();
		drawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				zoomMatrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) return false;
				float left = getDisplayRect().left;
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// At an edge a horizontal drag goes to the parent (e.g. a ViewPager turns the page).
				ViewParent parent = getParent();
				if (parent != null && Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(getDisplayRect().left - left) < 0.5f) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// A double tap here toggles only between the middle and the minimum scale, while
				// the real PhotoView steps from minimum to medium to maximum and then back to
				// minimum. Example: at scale 1 the factor is 2/1 = 2, and at scale 2 it is 1/2,
				// which returns to 1.
				float factor = (scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE) / scale;
				zoomMatrix.postScale(factor, factor, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				float x = e.getX() - getPaddingLeft();
				float y = e.getY() - getPaddingTop();
				if (photoTapListener != null && rect.width() > 0 && rect.height() > 0 && rect.contains(x, y)) {
					photoTapListener.onPhotoTap(PhotoView.this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
					return true;
				}
				return performClick();
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoomMatrix != null) {
			zoomMatrix.reset();
			applyMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) return super.onTouchEvent(event);
		ViewParent parent = getParent();
		if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** The drawable's bounds as shown, in content coordinates (inside the padding). */
	private RectF getDisplayRect() {
		RectF rect = new RectF();
		Drawable drawable = getDrawable();
		if (drawable != null) {
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			Matrix matrix = new Matrix(baseMatrix);
			matrix.postConcat(zoomMatrix);
			matrix.mapRect(rect);
		}
		return rect;
	}

	/** Fits the image into the view, keeps the zoomed image over the view's edges, and shows it. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
			new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		RectF rect = getDisplayRect();
		zoomMatrix.postTranslate(offset(rect.left, rect.right, width), offset(rect.top, rect.bottom, height));
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}

	/** The shift that centres a side smaller than the view, or closes a gap at an edge of a larger one. */
	private static float offset(float start, float end, float size) {
		if (end - start <= size) return (size - (end - start)) / 2 - start;
		if (start > 0) return -start;
		return end < size ? size - end : 0;
	}
}
