/*
 * Image-loader callback base that holds a context and answers resource requests from it. It
 * returns 0 for ratio, sample size and size, returns false for ignoring the cache, and passes each
 * decoded bitmap through unchanged.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

@Deprecated
public abstract class SimpleImageLoadedCallback implements BaseImageLoaderTask.OnImageLoadedCallback {

	private Context context;
	
	public SimpleImageLoadedCallback(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public Resources getResources() {
		return context.getResources();
	}

	@Override
	public float getDesiredRatio() {
		return 0;
	}

	@Override
	public int getDesiredSampleSize() {
		return 0;
	}

	@Override
	public int getDesiredSize() {
		return 0;
	}

	@Override
	public boolean getIgnoreCache() {
		return false;
	}

	@Override
	public Bitmap onImageDecoded(Bitmap bitmap) {
		return bitmap;
	}

}
