package de.elvivio.widget;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Temporary in-memory cache for speedy access to
 * decoded Images.
 *
 */
public class BitmapMemoryCache extends LruCache<String, Bitmap> {

	private static BitmapMemoryCache _singleton;
	
	public static BitmapMemoryCache getInstance() {
        
        // Example: maxMemory of 256 MB gives a 65536 KB capacity. The floor guarantees at least
        // 4096 KB.
        if (_singleton == null) {
            // Use 1/4th of the available memory, in kilobytes to match sizeOf
            final long memory = Math.max(16L * 1024L * 1024L, Runtime.getRuntime().maxMemory());
            _singleton = new BitmapMemoryCache((int) (memory / 4L / 1024L));
        }
        return _singleton;
	}
	
	private BitmapMemoryCache(int desiredCacheSize) {
		super(desiredCacheSize);
	}
	
	/**
	 * Only evicted bitmaps are recycled. Replaced or removed ones are not, and anyone still
	 * holding an evicted bitmap must not draw it.
	 */
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		
		// Free memory of evicted bitmaps right away
		if (evicted && !oldValue.isRecycled()) { oldValue.recycle(); }

		super.entryRemoved(evicted, key, oldValue, newValue);
	}
	
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Example: a 200x100 RGB_565 bitmap is 400 × 100 = 40000 bytes, which counts as 39 KB.
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}
}
