package de.elvivio.widget;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Version of BaseImageLoaderTask for loading and decoding Images
 * from an Android application's local assets folder.
 */
@Deprecated
public class AssetImageLoaderTask extends BaseImageLoaderTask<String, Long, Bitmap> {

    public AssetImageLoaderTask(OnImageLoadedCallback callback) {
        super(callback);
    }

    /**
     * assetName[0] is both the asset path and the cache key. Any further entries are ignored.
     */
    @Override
    protected Bitmap doInBackground(String... assetName) {

        Bitmap mBitmap = null;
        boolean ignoreCache = getCallback().getIgnoreCache();

        if(!ignoreCache) {
            // look for a bitmap in the memory cache
            mBitmap = BitmapMemoryCache.getInstance().get(assetName[0]);
        }

        // Skips the asset read if the task was cancelled after the cache lookup.
        if (mBitmap == null && !isCancelled()) {
            // look in asset folder
            Context context = getCallback().getContext();
            // Any exception while opening or decoding gives a null result instead of propagating.
            try {
                InputStream stream = context.getAssets().open(assetName[0]);
                mBitmap = fromInputStream(stream,assetName[0]);
            } catch (Exception e) {
                if(mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        }

        return mBitmap;
    }
}
