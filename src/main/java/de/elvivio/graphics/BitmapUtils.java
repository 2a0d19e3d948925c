/*
 * Bitmap helpers: cropBitmap cuts the largest centred region of a given width-to-height ratio, and
 * drawableToBitmap returns a drawable's own bitmap or draws the drawable into a new ARGB_8888
 * bitmap.
 */
package de.elvivio.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

	/**
	 * Crops the centre of the bitmap to the ratio width / height. Returns the same bitmap when it
	 * already has that ratio.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, float ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: 400×300 with ratio 1 gives newWidth min(400, 300) = 300 and newHeight min(300,
		// 400) = 300, cut from x = 50, y = 0.
		int newWidth = Math.min(width, Math.round(height * ratio));
		int newHeight = Math.min(height, Math.round(width / ratio));
		if (newWidth <= 0 || newHeight <= 0 || (newWidth == width && newHeight == height)) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (width - newWidth) / 2, (height - newHeight) / 2, newWidth, newHeight);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so the size is kept at least 1×1 for
		// createBitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
