/*
 * Declares image views that clip to rounded corners and load bitmaps from files, assets, URLs,
 * resources or streams under chosen cache policies; a BitmapHandler decides what happens with each
 * loaded bitmap.
 */
package de.elvivio.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.elvivio.image.ImageTask;

import java.io.InputStream;

public interface ExtendedImageView {

	interface BitmapHandler {
		void handleBitmap(ImageView imageView, Bitmap bitmap);
	}

	void setCornerRadius(float all);

	void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight);

	void setBitmapHandler(BitmapHandler bh);

	void setImageFile(String filePath);

	void setImageAsset(String assetPath);

	void setImageUrl(String url);

	void setImageResourceBitmap(int resourceId);

	void setImageStream(InputStream stream);

	void setCacheWritePolicy(ImageTask.CacheWritePolicy cacheWritePolicy);

	void setCacheReadPolicy(ImageTask.CacheReadPolicy cacheReadPolicy);

}
