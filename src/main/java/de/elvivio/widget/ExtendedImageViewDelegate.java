/*
 * Implements ExtendedImageView on behalf of a wrapped ImageView and acts as the ImageTarget that
 * image tasks deliver into. The host view forwards onSizeChanged and onDraw, so the delegate can
 * keep a rounded-rect clip path and apply it before drawing. Each image setter cancels the stored
 * task and starts a new one with the current cache policies; results arrive through
 * handleImageBitmap, which passes them to the current BitmapHandler. Tag access is forwarded to
 * the wrapped view.
 */
package de.elvivio.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.elvivio.app.BaseApplication;
import de.elvivio.events.EventEngine;
import de.elvivio.image.ImageAssetTask;
import de.elvivio.image.ImageFileTask;
import de.elvivio.image.ImageResourceTask;
import de.elvivio.image.ImageStreamTask;
import de.elvivio.image.ImageTarget;
import de.elvivio.image.ImageTask;
import de.elvivio.image.ImageUrlTask;

import java.io.InputStream;

class ExtendedImageViewDelegate<T extends ImageView> implements ExtendedImageView, ImageTarget {

	/**
	 * Static, so all instances share one event store, named after ImageResourceTask and keyed by
	 * resource id.
	 */
	private static final String EVENT_STORE_NAME = ImageResourceTask.class.getName() + "_loadedResourceEvents";
	private static final EventEngine resourceLoadedEvents = new EventEngine(
					BaseApplication.getInstance(), EVENT_STORE_NAME);

	private static final int RADIUS = 0;

	private final T imageView;
	/**
	 * Eight values as Path.addRoundRect expects: an x and y radius for each corner, clockwise from
	 * top-left; all zero gives a plain rectangle.
	 */
	private float[] radii = new float[] { RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS };
	private Path path;
	private BitmapHandler bitmapHandler;
	/**
	 * The pending load, kept so that a new request can cancel it.
	 */
	private AsyncTask imageTask;
	private ImageTask.CacheWritePolicy cacheWritePolicy;
	private ImageTask.CacheReadPolicy cacheReadPolicy;

	private static final BitmapHandler defaultBitmapHandler = new BitmapHandler() {
		@Override
		public void handleBitmap(ImageView imageView, Bitmap bitmap) {
			// A null bitmap, from a failed load or a null source, leaves the current image in
			// place.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	ExtendedImageViewDelegate(T imageView) {
		this.imageView = imageView;
		bitmapHandler = defaultBitmapHandler;
		cacheWritePolicy = ImageTask.CacheWritePolicy.ALWAYS;
		cacheReadPolicy = ImageTask.CacheReadPolicy.CACHE_FIRST_THEN_STREAM;
	}

	@Override
	public void handleImageBitmap(Bitmap bitmap) {
		bitmapHandler.handleBitmap(imageView, bitmap);
	}

	@Override
	public void setTag(int key, Object value) {
		imageView.setTag(key, value);
	}

	@Override
	public Object getTag(int key) {
		return imageView.getTag(key);
	}

	/**
	 * The clip path is built from the current radii; it is rebuilt on size and radius changes.
	 */
	void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			buildClipPath(w, h);
		}
	}

	private void buildClipPath(int w, int h) {
		// Before layout the size is 0, so no path is built; onSizeChanged builds it later with the
		// stored radii.
		if (w != 0 && h != 0) {
			path = new Path();
			path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
		}
	}

	void onDraw(Canvas canvas) {
		// No clipping until a path exists.
		if (path != null) {
			canvas.clipPath(path);
		}
	}

	private synchronized void cancelImageTask() {
		if (imageTask != null) {
			// false lets work already running finish instead of interrupting its thread.
			imageTask.cancel(false /* mayInterruptIfRunning */);
			imageTask = null;
		}
	}

	@Override
	public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
		// Reordered to addRoundRect's clockwise order, so bottom-right comes before bottom-left;
		// each value serves as both the x and y radius.
		radii = new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft };
		buildClipPath(imageView.getWidth(), imageView.getHeight());
		imageView.invalidate();
	}

	@Override
	public void setCornerRadius(float all) {
		setCornerRadius(all, all, all, all);
	}

	@Override
	public void setBitmapHandler(BitmapHandler bh) {
		if (bh != null) {
			bitmapHandler = bh;
		} else {
			bitmapHandler = defaultBitmapHandler;
		}
	}

	@Override
	public void setImageFile(String filePath) {
		cancelImageTask();
		// A null path starts no load and passes null to the handler; with the default handler the
		// previous image stays.
		if (filePath != null) {
			imageTask = new ImageFileTask(this, filePath).setCacheReadPolicy(cacheReadPolicy).setCacheWritePolicy(cacheWritePolicy).run();
		} else {
			handleImageBitmap(null);
		}
	}

	@Override
	public void setImageAsset(String assetPath) {
		cancelImageTask();
		if (assetPath != null) {
			imageTask = new ImageAssetTask(this, imageView.getContext(), assetPath).setCacheReadPolicy(cacheReadPolicy).setCacheWritePolicy(cacheWritePolicy).run();
		} else {
			handleImageBitmap(null);
		}
	}

	@Override
	public void setImageUrl(String url) {
		cancelImageTask();
		if (url != null) {
			imageTask = new ImageUrlTask(this, url).setCacheReadPolicy(cacheReadPolicy).setCacheWritePolicy(cacheWritePolicy).run();
		} else {
			handleImageBitmap(null);
		}
	}

	@Override
	public void setImageResourceBitmap(int resourceId) {
		cancelImageTask();
		// 0 is never a valid resource id, so it is treated like a null source.
		if (resourceId != 0) {
			// When the event engine reports this id's event as firstOccurred, the resource loads
			// through an async ImageResourceTask; otherwise it is decoded synchronously on the
			// calling thread and handed over at once.
			if (resourceLoadedEvents.fireEvent(String.valueOf(resourceId)).firstOccurred()) {
				imageTask = new ImageResourceTask(this, imageView.getContext().getResources(), resourceId).setCacheReadPolicy(cacheReadPolicy).setCacheWritePolicy(cacheWritePolicy).run();
			} else {
				// XXX potential decoding on UI thread!
				final Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), resourceId);
				handleImageBitmap(bitmap);
			}
		} else {
			handleImageBitmap(null);
		}
	}

	@Override
	public void setImageStream(InputStream stream) {
		cancelImageTask();
		if (stream != null) {
			new ImageStreamTask(this, stream).setCacheReadPolicy(cacheReadPolicy).setCacheWritePolicy(cacheWritePolicy).run();
		} else {
			handleImageBitmap(null);
		}
	}

	@Override
	public void setCacheWritePolicy(ImageTask.CacheWritePolicy cacheWritePolicy) {
		// Only affects loads started after this call, since each task receives the policy when it
		// is built.
		this.cacheWritePolicy = cacheWritePolicy;
	}

	@Override
	public void setCacheReadPolicy(ImageTask.CacheReadPolicy cacheReadPolicy) {
		this.cacheReadPolicy = cacheReadPolicy;
	}
}
