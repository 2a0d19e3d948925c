/*
 * A process-wide LRU cache of BitmapDrawables, keyed by string and sized in kilobytes, created on
 * the first getInstance call.
 */
package de.elvivio.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.collection.LruCache;

public class BitmapDrawableMemoryCache extends LruCache<String, BitmapDrawable> {

    private static BitmapDrawableMemoryCache _singleton;

    public static BitmapDrawableMemoryCache getInstance() {
        if (_singleton == null) {
            // Use 1/4th of the available memory, in kilobytes to match sizeOf
            final long memory = Math.max(16L * 1024L * 1024L, Runtime.getRuntime().maxMemory());
            _singleton = new BitmapDrawableMemoryCache((int) (memory / 4L / 1024L));
        }
        return _singleton;
    }

    private BitmapDrawableMemoryCache(int cacheSize) {
        super(cacheSize);
    }

    /**
     * This runs on eviction, removal or replacement, and each RecyclingBitmapDrawable leaving the
     * cache is marked as no longer cached.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        // Mark as no longer in cache, for recycling, if needed.
        if (oldValue instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
        }
    }

    @Override
    protected int sizeOf(String key, BitmapDrawable value) {
        final int bitmapSize = getBitmapSize(value) / 1024;
        // Bitmaps under 1 KB still count as 1, so no entry costs nothing.
        return bitmapSize == 0 ? 1 : bitmapSize;
    }

    public static int getBitmapSize(BitmapDrawable drawable) {
        final Bitmap bitmap = drawable.getBitmap();
        // Bytes per row times height gives the size of the pixel buffer in bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
