/*
 * A BitmapDrawable that counts how many caches and how many views hold it, through setIsCached and
 * setIsDisplayed. After each change it recycles the bitmap once both counts are at or below zero,
 * provided it was displayed at least once and the bitmap is not already recycled.
 */
package de.elvivio.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once it is neither cached nor displayed any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int cacheRefCount;
	private int displayRefCount;
	/**
	 * A bitmap that was only ever cached is never recycled here, even when the cache lets it go.
	 */
	private boolean hasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayRefCount++;
				hasBeenDisplayed = true;
			} else {
				displayRefCount--;
			}
		}
		// The counters change under the lock, and checkState takes the same lock again for the
		// check and the recycle.
		checkState();
	}

	public void setIsCached(boolean isCached) {
		synchronized (this) {
			cacheRefCount += isCached ? 1 : -1;
		}
		checkState();
	}

	private synchronized void checkState() {
		Bitmap bitmap = getBitmap();
		if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed
				&& bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
