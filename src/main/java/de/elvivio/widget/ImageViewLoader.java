/*
 * Shows an image in an ImageView, taking it from the shared BitmapMemoryCache when present and
 * otherwise from a URL, an asset or a stream through a background loader task, with a fallback
 * resource when loading fails. Builder-style setters configure the instance, then load() tags the
 * view with the cache id and picks the source. The task calls back into onImageLoaded and reads
 * sizing and cache options through the getters. The tag check in onImageLoaded keeps the result of
 * an older load off a view that has since been given another id.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import de.elvivio.app.AsyncTaskObserver;

/**
 * Loads an image into an {@link ImageView} from the memory cache, a URL, an asset or a stream and shows a
 * fallback resource if no image could be loaded.
 */
@Deprecated
public class ImageViewLoader implements BaseImageLoaderTask.OnImageLoadedCallback {

	/**
	 * Shared by every loader that keeps the default. Its duration starts at 0, and onImageLoaded
	 * raises it to 1000 ms on first use, which then holds for all loaders sharing it.
	 */
	public static Animation DEFAULT_ANIMATION = new AlphaAnimation(0, 1);

	private Context context;

	private AsyncTaskObserver observer;
	private ImageView imageView;
	private int fallbackResId;

	private String imageUrl = null;
	private String imageAsset = null;
	private StreamWrapper streamWrapper;
	private boolean animated = true;
	private Animation animNonCached = DEFAULT_ANIMATION;
	private Animation animCached = null;
	/**
	 * Key for both the memory cache lookup and the view tag. Each constructor sets it from its
	 * source, and setCacheId must run before load() to take effect.
	 */
	private String cacheId;
	private boolean ignoreCache;
	/**
	 * Each constructor starts these at -1, -1 and 0. They are only handed to the loader task
	 * through the getters below.
	 */
	private int desiredSampleSize;
	private int desiredSize;
	private float desiredRatio;

	public ImageViewLoader(AsyncTaskObserver observer, ImageView imageView, StreamWrapper streamWrapper) {
		super();
		ignoreCache = false;
		desiredSampleSize = -1;
		desiredSize = -1;
		desiredRatio = 0;
		this.observer = observer;
		this.imageView = imageView;
		this.streamWrapper = streamWrapper;
		// The stream wrapper must be non-null here, because its id is read to build the cache id.
		cacheId = streamWrapper.id;
	}

	public ImageViewLoader(AsyncTaskObserver observer, ImageView imageView, String imageAsset, Context context) {
		super();
		ignoreCache = false;
		desiredSampleSize = -1;
		desiredSize = -1;
		desiredRatio = 0;
		this.observer = observer;
		this.imageView = imageView;
		this.imageAsset = imageAsset;
		// Kept so getContext() returns this context instead of the ImageView's for asset loads.
		this.context = context;
		cacheId = imageAsset;
	}

	public ImageViewLoader(AsyncTaskObserver observer, ImageView imageView, String imageUrl) {
		super();
		ignoreCache = false;
		desiredSampleSize = -1;
		desiredSize = -1;
		desiredRatio = 0;
		this.observer = observer;
		this.imageView = imageView;
		this.imageUrl = imageUrl;
		cacheId = imageUrl;
	}

	public ImageViewLoader setFallback(int fallbackResId) {
		this.fallbackResId = fallbackResId;
		return this;
	}

	public ImageViewLoader setAnimated(boolean animated) {
		this.animated = animated;
		return this;
	}

	public ImageViewLoader setAnimation(Animation animNonCached, Animation animCached) {
		this.animNonCached = animNonCached;
		this.animCached = animCached;
		return this;
	}

	public ImageViewLoader setIgnoreCache(boolean ignoreCacheFlag) {
		this.ignoreCache = ignoreCacheFlag;
		return this;
	}

	public ImageViewLoader setDesiredSampleSize(int sampleSize) {
		desiredSampleSize = sampleSize;
		return this;
	}

	public ImageViewLoader setDesiredSize(int size) {
		desiredSize = size;
		return this;
	}

	public ImageViewLoader setDesiredRatio(float ratio) {
		desiredRatio = ratio;
		return this;
	}

	public ImageViewLoader load() {
		// Stops a fade still running from an earlier load on the same view before anything new is
		// shown.
		imageView.clearAnimation();
		Bitmap bitmap;
		if (ignoreCache) {
			bitmap = null;
		} else {
			bitmap = BitmapMemoryCache.getInstance().get(getCacheId());
		}
		// Tagging happens before any load starts, so a callback from an older loader on this view
		// sees a different tag and is ignored.
		imageView.setTag(de.elvivio.image.R.id.ImageViewLoader_url, getCacheId());
		if (bitmap != null) {
			// A cache hit is passed with cached true, so animCached is used. It is null by
			// default, so cached images appear without animation.
			onImageLoaded(bitmap, false, true);
		} else if (imageUrl != null) {
			loadFromUrl();
		} else if (imageAsset != null) {
			loadFromAsset();
		} else if (streamWrapper != null) {
			loadFromStream();
		}
		return this;
	}

	public ImageViewLoader setCacheId(String cacheId) {
		this.cacheId = cacheId;
		return this;
	}

	public String getCacheId() {
		return cacheId;
	}

	private void loadFromUrl() {
		// The URL task also gets the cache id, while the asset and stream tasks get only this
		// callback. The observer is optional.
		ImageLoaderTask task = new ImageLoaderTask(this, getCacheId());
		if (observer != null) {
			observer.observeTask(task);
		}
		task.scheduleForExecution(imageUrl);
	}

	private void loadFromAsset() {
		AssetImageLoaderTask task = new AssetImageLoaderTask(this);
		if (observer != null) {
			observer.observeTask(task);
		}
		task.scheduleForExecution(imageAsset);
	}

	private void loadFromStream() {
		StreamImageLoaderTask task = new StreamImageLoaderTask(this);
		if (observer != null) {
			observer.observeTask(task);
		}
		task.scheduleForExecution(streamWrapper);
	}

	@Override
	public void onImageLoaded(Object image, boolean ignoreCache, boolean cached) {
        // A null image or a true ignoreCache argument takes the fallback path. A fallback id of 0
        // means none is set, and the tag must still match so that a late failure does not
        // overwrite a newer image.
        if (null == image || ignoreCache) {
            // no image or bad image loaded, set fallback
            if (fallbackResId != 0 && TextUtils.equals(getCacheId(),
                    (String) imageView.getTag(de.elvivio.image.R.id.ImageViewLoader_url))) {
                imageView.setImageResource(fallbackResId);
            }
        } else {
		    // handle real image
            String cacheId = (String) imageView.getTag(de.elvivio.image.R.id.ImageViewLoader_url);
            if (getCacheId().equals(cacheId)) {
            setImage(imageView, image);
            if (animated) {
                // Example: a cache hit with default settings picks animCached, which is null, so
                // nothing animates; a network load picks DEFAULT_ANIMATION and fades in.
                Animation anim = cached ? animCached : animNonCached;
                if (anim != null) {
                    // A duration of 0 is raised to 1000 ms on the Animation object itself, so the
                    // change persists for later loads that share it.
                    if (0 == anim.getDuration()) {
                        anim.setDuration(1000);
                    }
                    imageView.startAnimation(anim);
                }
            }
        }
	}
    }

	@Override
	public Context getContext() {
		if (context != null) {
			return context;
		}
		// The URL and stream constructors leave context null, so those loads use the ImageView's
		// context.
		return imageView.getContext();
	}

	@Override
	public Resources getResources() {
		return getContext().getResources();
	}

	@Override
	public boolean getIgnoreCache() {
		return ignoreCache;
	}

	@Override
	public int getDesiredSize() {
		return desiredSize;
	}

	@Override
	public int getDesiredSampleSize() {
		return desiredSampleSize;
	}

	@Override
	public float getDesiredRatio() {
		return desiredRatio;
	}

	/**
	 * Image types other than Bitmap and Drawable are ignored, leaving the view's current content
	 * in place.
	 */
	private static void setImage(ImageView imageView, Object image) {
		if (image instanceof Bitmap) {
			imageView.setImageBitmap((Bitmap) image);
		} else if (image instanceof Drawable) {
			imageView.setImageDrawable((Drawable) image);
		}
	}

	@Override
	public Bitmap onImageDecoded(Bitmap image) {
		return image;
	}

}
