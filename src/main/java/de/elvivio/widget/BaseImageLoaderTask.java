/*
 * Decodes images inside a ParallelTask, then sizes, crops and post-processes each bitmap as an
 * OnImageLoadedCallback directs. Each result is stored in BitmapMemoryCache and the ImageCache
 * disk cache. Subclasses fetch raw data in doInBackground and pass it to fromByteArray or
 * fromInputStream, and both lead to decode. getFromDiskCache reuses a disk-cached bitmap and
 * copies it into memory. The result reaches the callback from onPostExecute or onCancelled, with
 * the cancel flag set accordingly; the from-cache flag is false in every call here.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import de.elvivio.graphics.BitmapUtils;
import de.elvivio.task.ParallelTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base Task implementation for loading and decoding Images.<br>
 * Uses {@link ImageCache} for storing and looking up Images on the disk cache
 * and {@link BitmapMemoryCache} for temporary storage in memory.
 * <br>
 * In order to implement specific Image Loading behavior, implement the {@link BaseImageLoaderTask.OnImageLoadedCallback} interface
 * and supply the callback concrete LoaderTask's constructor.
 *<br>
 *@deprecated use {@link de.elvivio.image.ImageTask} instead
 */
@Deprecated
public abstract class BaseImageLoaderTask<Params, Progress, Result> extends ParallelTask<Params, Progress, Result> {

    private OnImageLoadedCallback mCallback;
    private Context mContext;

    public BaseImageLoaderTask(OnImageLoadedCallback callback){
        this.mCallback = callback;
        // The context is read once from the callback and is used for the disk cache.
        this.mContext = callback.getContext();
    }

    @Override
    protected void onPostExecute(Result result) {
        try {
            // A result that finishes after cancellation is reported as cancelled.
            if(isCancelled()) {
                onCancelled(result);
            } else {
                // Exceptions from the callback are logged and swallowed, so they never leave
                // onPostExecute.
                getCallback().onImageLoaded(result, false, false);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception caught in onPostExecute");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled(Result result) {
        try{
            getCallback().onImageLoaded(result, true, false);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception caught in onCancelled");
            e.printStackTrace();
        }
    }

    protected OnImageLoadedCallback getCallback() {
        return mCallback;
    }

    Bitmap getFromDiskCache(String key) {
        Bitmap diskBitMap = ImageCache.getInstance(mContext).getBitMapFromDiskCache(key);
        if (diskBitMap != null) {
            // A disk hit is copied into the memory cache under the same key.
            BitmapMemoryCache.getInstance().put(key, diskBitMap);
        }
        return diskBitMap;
    }

    public static final int DEFAULT_BITMAP_DENSITY = 160;
    public static final int DEFAULT_BITMAP_SAMPLESIZE = 1;
    public static final int DEFAULT_BITMAP_SAMPLESIZE_GINGERBREAD = 2;

    /**
     * Below Ice Cream Sandwich, the fallback sample size halves each dimension.
     */
    public static int getDefaultSampleSize() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? DEFAULT_BITMAP_SAMPLESIZE_GINGERBREAD : DEFAULT_BITMAP_SAMPLESIZE;
    }

    public interface OnImageLoadedCallback {

        public void onImageLoaded(Object result, boolean wasCancelled, boolean wasFromCache);

        public Context getContext();

        public int getDesiredSize();

        public int getDesiredSampleSize();

        public float getDesiredRatio();

        public Resources getResources();

        public Bitmap onImageDecoded(Bitmap bitmap);

        public boolean getIgnoreCache();

    }

    protected Bitmap fromByteArray(byte[] imgData, String cacheKey) {
        return decode(imgData,cacheKey);
    }

    protected Bitmap fromInputStream(InputStream in, String cacheKey){
        return decode(in, cacheKey);
    }

    @SuppressWarnings("deprecation")
    private Bitmap decode(Object imgSource, String key) {

        Bitmap mBitmap = null;

        OnImageLoadedCallback callback = getCallback();
        int desiredSampleSize = callback.getDesiredSampleSize();
        int desiredSize = callback.getDesiredSize();

        // First decode to retrieve image bounds
        if (desiredSampleSize < 0 && desiredSize > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            if (imgSource instanceof InputStream) {
                BitmapFactory.decodeStream((InputStream) imgSource,null,options);
                // This rewinds the stream so the full decode below can read it again. If reset
                // throws, the IOException is only logged.
                try {
                    ((InputStream) imgSource).reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                byte[] imgData = (byte[]) imgSource;
                BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
            }

            int picWidth = options.outWidth;
            int picHeight =  options.outHeight;

            desiredSampleSize = Math.max(picWidth / desiredSize, picHeight / desiredSize);
        }

        // in case we were unable to shrink the image...
        if (desiredSampleSize <= 0) {
            // This is reached when the image is smaller than the target, for example 300 / 500 =
            // 0, or when a negative sample size came with no target size.
            desiredSampleSize = getDefaultSampleSize();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inInputShareable = true;
        options.inPurgeable = true;

        // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = desiredSampleSize;

        // Actual decoding _which_ takes up a lot of memory...
        if (!isCancelled()) {

            // This runs only while the task is not cancelled. Otherwise mBitmap stays null, so
            // nothing is cached and null is returned.
            if (imgSource instanceof InputStream) {
                mBitmap = BitmapFactory.decodeStream((InputStream) imgSource,null,options);
            }
            else {
                byte[] imgData = (byte[]) imgSource;
                mBitmap=BitmapFactory.decodeByteArray(imgData,0,imgData.length,options);
            }

            // Crop the Bitmap to the desired ratio if one is set
            if (mBitmap != null && callback.getDesiredRatio() != 0) {

                Bitmap newBitmap = BitmapUtils.cropBitmap(mBitmap, callback.getDesiredRatio());

                // The source is recycled only when cropping produced a different bitmap, so an
                // original that comes back unchanged is kept.
                if(!mBitmap.equals(newBitmap)) {
                    mBitmap.recycle();
                    mBitmap = newBitmap;
                }
            }
        }

        // Allow sub-classes to post-process
        if(mBitmap != null) {
            // If onImageDecoded returns a different bitmap, the old one is recycled. If it returns
            // null, the bitmap is discarded and caching is skipped.
            Bitmap newBitmap = callback.onImageDecoded(mBitmap);
            if(!mBitmap.equals(newBitmap)) {
                mBitmap.recycle();
                mBitmap = newBitmap;
            }
        }

        // Store the result
        if(mBitmap != null) {

            if (options.inSampleSize > 0) {
                // This divides the density by the sample factor, for example 160 / 4 = 40, so
                // drawing scales the smaller bitmap back up toward the source's displayed size.
                mBitmap.setDensity(DEFAULT_BITMAP_DENSITY/options.inSampleSize);
            }


            // Both caches use the key the caller passed in.
            BitmapMemoryCache.getInstance().put(key, mBitmap);
            ImageCache.getInstance(mContext).addBitmapToDiskCache(key, mBitmap);
        }

        return mBitmap;
    }
}
